/*
 * Dialog button handler: type 0 confirms the end of the alert for the qualification dialog and
 * closes it, and any other value closes the terms dialog and reports the terms as declined.
 */
package app.alert2

import android.content.DialogInterface
import androidx.fragment.app.DialogFragment
import fr.sytabex.app_elles.ui.welcome.TermsApprovalRequiredDialogFragment

class QualificationDialogClickListener(private val owner: DialogFragment, private val type: Int) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        when (type) {
            0 -> {
                val fragment = owner as AlertEndedQualificationDialogFragment
                // This does the same as the countdown running out, so the user can end the alert
                // without waiting.
                fragment.listener.onConfirmed()
                val fragmentDialog = fragment.dialog
                if (fragmentDialog != null) {
                    fragmentDialog.dismiss()
                }
            }
            else -> {
                val fragment = owner as TermsApprovalRequiredDialogFragment
                dialog.dismiss()
                fragment.listener?.onTermsDeclined()
            }
        }
    }
}
