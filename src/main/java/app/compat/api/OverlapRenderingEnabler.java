/*
 * Marks a RenderNode as having overlapping rendering content.
 */
package app.compat.api;

public final class OverlapRenderingEnabler {

    public static void enableOverlappingRendering(android.graphics.RenderNode node) {
        node.setHasOverlappingRendering(true);
    }
}
