/*
 * Builds a Material alert dialog from a custom layout showing the connection title. Its single
 * positive button reaches onAbortConnection through DialogConfirmListener.
 */
package wristband.scanner.ui

import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.textview.MaterialTextView
import fr.sytabex.appelles.wristband.R

class ConnectionDialogFragment(val onAbortConnection: () -> Unit = {}): DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // With isCancelable false, back presses and outside taps don't close the dialog, so the
        // user leaves it through the button.
        isCancelable = false
        val inflater = requireActivity().layoutInflater
        val dialogView = inflater.inflate(R.layout.custom_dialog_wristband_connection, null)
        // The !! throws if the inflated layout lacks the fragment_text view.
        dialogView.findViewById<MaterialTextView>(R.id.fragment_text)!!.setText(R.string.dialog_wristband_connection_title)

        return MaterialAlertDialogBuilder(requireContext())
            .setView(dialogView)
            .apply {
                setPositiveButton(R.string.vaccination_cancel_button, DialogConfirmListener(this@ConnectionDialogFragment))
            }
            .create()
    }
}
