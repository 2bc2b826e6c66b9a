/*
 * Two unrelated calls: one stores a value under the text key of a view translation request, the
 * other removes any render effect from a RenderNode.
 */
package app.compat.api;

import android.view.translation.TranslationRequestValue;
import android.view.translation.ViewTranslationRequest;

public final class RenderEffectTranslationHelper {

    public static void setTranslationValue(ViewTranslationRequest.Builder builder, TranslationRequestValue value) {
        builder.setValue("android:text", value);
    }

    public static void clearRenderEffect(android.graphics.RenderNode node) {
        node.setRenderEffect(null);
    }
}
