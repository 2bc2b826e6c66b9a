/*
 * On a dialog button click, closes the dialog and then reports accepted terms to the fragment's
 * listener. With no listener set, only the dismiss happens.
 */
package app.welcome

import android.content.DialogInterface
import fr.sytabex.app_elles.ui.welcome.TermsApprovalRequiredDialogFragment

class WelcomeDismissListener(
    private val activity: TermsApprovalRequiredDialogFragment,
) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
        activity.listener?.onTermsAccepted()
    }
}
