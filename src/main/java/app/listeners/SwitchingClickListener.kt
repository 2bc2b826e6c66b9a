/*
 * Maps kind to one action per click. Kind 0 clears a TextInputLayout's text. Kind 1 forwards the
 * click to AlertReceiverMapFragment.onCenterButtonClick. Kind 2 dispatches an URGENCY
 * qualification. Any other value opens the wristband help URL taken from the fragment's string
 * resources.
 */
package app.listeners

import android.view.View
import app.R
import app.alert3.AlertType
import com.google.android.material.textfield.TextInputLayout
import com.veldalia.sdkgui.alertreceiver.fragment.AlertReceiverMapFragment
import fr.sytabex.app_elles.ui.alert.receiver.AlertQualificationDialogFragment
import wristband.scanner.ui.WristbandScannerFragment

/**
 * Listener de clic qui exécute sur [target] l'action choisie par [kind].
 */
class SwitchingClickListener(
    val kind: Int,
    val target: Any
) : View.OnClickListener {

    override fun onClick(view: View) {
        when (kind) {
            // If the edit text or its text is null, the safe calls make this a no-op.
            0 -> (target as TextInputLayout).editText?.text?.clear()
            1 -> AlertReceiverMapFragment.onCenterButtonClick(target as AlertReceiverMapFragment, view)
            2 -> (target as AlertQualificationDialogFragment).dispatchQualification(AlertType.URGENCY)
            else -> {
                val fragment = target as WristbandScannerFragment
                fragment.externalContentService.open(fragment.getString(R.string.wristband_help_url))
            }
        }
    }
}
