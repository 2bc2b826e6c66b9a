/*
 * Marks a view as important for autofill, and creates a one-shot vibration of the given length at
 * the default amplitude.
 */
package app.compat.api;

import android.os.VibrationEffect;
import android.view.View;

public final class VibrationAndAutofillHelper {

    public static void setAutofillImportant(View view) {
        view.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_YES);
    }

    public static VibrationEffect createOneShotEffect(long timingsMillis) {
        return VibrationEffect.createOneShot(timingsMillis, VibrationEffect.DEFAULT_AMPLITUDE);
    }
}
