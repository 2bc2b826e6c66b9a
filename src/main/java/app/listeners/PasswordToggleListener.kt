package app.listeners

import android.text.method.PasswordTransformationMethod
import android.view.View
import app.alert2.AlertTransmitterFragment
import app.alert3.AlertType

class PasswordToggleListener(
    val kind: Int,
    val target: Any
) : View.OnClickListener {

    override fun onClick(v: View) {
        when (kind) {
            0 -> {
                val manager = target as p5.z_2
                manager.f?.let { editText ->
                    val selection = editText.selectionEnd
                    if (editText.transformationMethod is PasswordTransformationMethod) {
                        manager.f?.transformationMethod = null
                    } else {
                        manager.f?.transformationMethod = PasswordTransformationMethod.getInstance()
                    }
                    // selectionEnd is -1 when there is no selection, and setSelection would reject
                    // that.
                    if (selection >= 0) {
                        manager.f?.setSelection(selection)
                    }
                    manager.q()
                }
            }
            else -> (target as AlertTransmitterFragment).updateAlertType(AlertType.URGENCY)
        }
    }
}
