package app.compat.api;

/**
 * Sets a RenderNode's rotation, in degrees, around the z axis.
 */
public final class RenderNodeRotationZHelper {

    public static void setRotationZ(android.graphics.RenderNode node, float rotationZ) {
        node.setRotationZ(rotationZ);
    }
}
