/*
 * Ties a view to the platform AutofillManager, which is looked up from the view's context, and
 * marks the view important for autofill.
 */
package autofill

import android.view.View
import android.view.autofill.AutofillManager
import app.compat.api.VibrationAndAutofillHelper

/**
 * Helper class for connect the autofill service with your UI.
 */
class AutofillBinding(
    val view: View,
    val openBluetoothSettingsFunction: OpenBluetoothSettingsFunction
) : AutofillHandler {

    /**
     * Initializers run in declaration order, so a missing manager throws before the init block
     * ever runs.
     */
    val autofillManager = view.context.getSystemService(AutofillManager::class.java)
        ?: throw IllegalStateException("Autofill service could not be located.")

    init {
        VibrationAndAutofillHelper.setAutofillImportant(view)
    }
}
