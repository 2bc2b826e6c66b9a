/*
 * Removes any render effect set on the given view.
 */
package app.compat.api;

import android.view.View;

public final class ViewRenderEffectHelper {

    public static void clearViewRenderEffect(View view) {
        view.setRenderEffect(null);
    }
}
