package app.compat.api;

/**
 * Sets a RenderNode's camera distance for 3D rotation, and whether its drawing is clipped to its
 * outline.
 */
public final class RenderNodeDepthHelper {

    public static void setCameraDistance(android.graphics.RenderNode node, float distance) {
        node.setCameraDistance(distance);
    }

    public static void setClipToOutline(android.graphics.RenderNode node, boolean clip) {
        node.setClipToOutline(clip);
    }
}
