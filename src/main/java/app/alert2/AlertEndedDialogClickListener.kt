/*
 * Ends the alert from a dialog click, or first asks for a qualification when the current alert has
 * none.
 */
package app.alert2

import android.content.DialogInterface

class AlertEndedDialogClickListener(private val fragment: AlertTransmitterFragment) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        // A missing qualification and a null code both lead to the qualification dialog rather
        // than stopping the alert.
        val code = fragment.viewModel.alertState.value.qualification?.code

        if (code != null) {
            fragment.viewModel.alertService.stopAlert()
        } else {
            // The alert must be qualified before it can be ended
            val qualificationFragment = AlertEndedQualificationDialogFragment()
            qualificationFragment.show(
                fragment.childFragmentManager,
                "AlertEndedQualificationDialogFragment"
            )
        }
    }
}
