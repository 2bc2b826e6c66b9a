/*
 * Click handler whose action is fixed by kind. Kind 0 toggles password masking on a
 * TextInputLayout's edit text. Any other value switches an AlertTransmitterFragment to URGENCY.
 * target is cast to the type that kind expects, so a mismatched pair throws ClassCastException on
 * click.
 */
package app.listeners

import android.text.method.PasswordTransformationMethod
import android.view.View
import app.alert2.AlertTransmitterFragment
import app.alert3.AlertType
import com.google.android.material.textfield.TextInputLayout

class PasswordToggleListener(
    val kind: Int,
    val target: Any
) : View.OnClickListener {

    override fun onClick(v: View) {
        when (kind) {
            0 -> {
                val manager = target as TextInputLayout
                manager.editText?.let { editText ->
                    val selection = editText.selectionEnd
                    if (editText.transformationMethod is PasswordTransformationMethod) {
                        manager.editText?.transformationMethod = null
                    } else {
                        manager.editText?.transformationMethod = PasswordTransformationMethod.getInstance()
                    }
                    // selectionEnd is -1 when there is no selection, so only a real cursor
                    // position is restored after the transformation changes.
                    if (selection >= 0) {
                        manager.editText?.setSelection(selection)
                    }
                    manager.refreshEndIconDrawableState()
                }
            }
            else -> (target as AlertTransmitterFragment).updateAlertType(AlertType.URGENCY)
        }
    }
}
