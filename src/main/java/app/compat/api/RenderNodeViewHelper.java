/*
 * Sets a RenderNode's horizontal scale, and stops the system from applying force dark to a view.
 */
package app.compat.api;

import android.view.View;

public final class RenderNodeViewHelper {

    public static void setScaleX(android.graphics.RenderNode node, float scaleX) {
        node.setScaleX(scaleX);
    }

    public static void disableForceDark(View view) {
        view.setForceDarkAllowed(false);
    }
}
