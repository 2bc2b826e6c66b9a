/*
 * Creates a color filter that blends the given source color using the given BlendMode.
 */
package app.compat.api;

import android.graphics.BlendMode;
import android.graphics.BlendModeColorFilter;

public final class BlendModeFilterFactory {

    public static BlendModeColorFilter createBlendFilter(int srcColor, BlendMode mode) {
        return new BlendModeColorFilter(srcColor, mode);
    }
}
