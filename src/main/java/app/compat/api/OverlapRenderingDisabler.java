/*
 * Marks a RenderNode as having no overlapping rendering content.
 */
package app.compat.api;

public final class OverlapRenderingDisabler {

    public static void disableOverlappingRendering(android.graphics.RenderNode node) {
        node.setHasOverlappingRendering(false);
    }
}
