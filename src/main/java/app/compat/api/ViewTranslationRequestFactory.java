/*
 * Starts a ViewTranslationRequest builder for the view with the given autofill id and virtual
 * child id.
 */
package app.compat.api;

import android.view.autofill.AutofillId;
import android.view.translation.ViewTranslationRequest;

public final class ViewTranslationRequestFactory {

    public static ViewTranslationRequest.Builder newBuilder(AutofillId autofillId, long virtualId) {
        return new ViewTranslationRequest.Builder(autofillId, virtualId);
    }
}
