/*
 * Turns off the compositing layer of a RenderNode, passing no Paint.
 */
package app.compat.api;

public final class CompositingLayerHelper {

    public static void disableCompositingLayer(android.graphics.RenderNode node) {
        node.setUseCompositingLayer(false, null);
    }
}
