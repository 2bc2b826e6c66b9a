/*
 * Records styleable attribute data on a CoordinatorLayout so tools can inspect it, and sets the
 * spot shadow color of a RenderNode.
 */
package app.compat.api;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

public final class ShadowLayoutHelper {

    public static void saveStyleableAttributes(CoordinatorLayout layout, Context context, int[] attrs, AttributeSet set, TypedArray a) {
        // A fixed default style attribute and a default style resource of zero are passed,
        // whatever the caller's attributes.
        layout.saveAttributeDataForStyleable(context, attrs, set, a, 2130968922, 0);
    }

    public static void setSpotShadowColor(android.graphics.RenderNode node, int color) {
        node.setSpotShadowColor(color);
    }
}
