package app.compat.api;

import android.os.VibrationEffect;
import android.view.View;

public final class VibrationAndAutofillHelper {

    public static void setAutofillImportant(View view) {
        // 1 is IMPORTANT_FOR_AUTOFILL_YES.
        view.setImportantForAutofill(1);
    }

    public static VibrationEffect createOneShotEffect(long timingsMillis) {
        // -1 is DEFAULT_AMPLITUDE, so the device picks the strength.
        return VibrationEffect.createOneShot(timingsMillis, -1);
    }
}
