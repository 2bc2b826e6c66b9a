/*
 * Reads the translation stored under the text key of a view translation response, the key the
 * request side also uses.
 */
package app.compat.api;

import android.view.translation.TranslationResponseValue;
import android.view.translation.ViewTranslationResponse;

public final class ViewTranslationResponseHelper {

    public static TranslationResponseValue getTranslatedText(ViewTranslationResponse response) {
        return response.getValue("android:text");
    }
}
