package app.compat.api;

/**
 * Sets the vertical pivot used for a RenderNode's scaling and rotation.
 */
public final class RenderNodePivotHelper {

    public static void setPivotY(android.graphics.RenderNode node, float pivotY) {
        node.setPivotY(pivotY);
    }
}
