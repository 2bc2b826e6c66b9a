package app.compat.api;

/**
 * Shifts a RenderNode's left and right bounds by the given offset in pixels.
 */
public final class RenderNodeOffsetHelper {

    public static void offsetHorizontally(android.graphics.RenderNode node, int offset) {
        node.offsetLeftAndRight(offset);
    }
}
