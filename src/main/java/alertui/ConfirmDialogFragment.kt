/*
 * Builds a Material alert dialog with a fixed title and one OK button.
 */
package alertui

import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import fr.sytabex.app_elles.R

class ConfirmDialogFragment : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // A theme override of 0 leaves the dialog on the context's default dialog theme.
        val builder = MaterialAlertDialogBuilder(requireContext(), 0)

        builder.setTitle(R.string.alert_receiver_reported)

        // With a null listener the button only dismisses the dialog.
        builder.setPositiveButton(R.string.ok, null)

        return builder.create()
    }
}
