package app.compat.api;

/**
 * Sets a RenderNode's rotation, in degrees, around its horizontal axis.
 */
public final class RenderNodeRotationXHelper {

    public static void setRotationX(android.graphics.RenderNode node, float rotationX) {
        node.setRotationX(rotationX);
    }
}
