package app.compat.api;

/**
 * Sets a RenderNode's vertical scale factor, where 1 means unscaled.
 */
public final class RenderNodeScaleYHelper {

    public static void setScaleY(android.graphics.RenderNode node, float scaleY) {
        node.setScaleY(scaleY);
    }
}
