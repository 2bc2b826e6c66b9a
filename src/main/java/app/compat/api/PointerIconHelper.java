/*
 * Returns the system's standard arrow pointer icon for the given context.
 */
package app.compat.api;

import android.content.Context;
import android.view.PointerIcon;

public final class PointerIconHelper {

    public static PointerIcon getSystemPointerIcon(Context context) {
        return PointerIcon.getSystemIcon(context, PointerIcon.TYPE_ARROW);
    }
}
