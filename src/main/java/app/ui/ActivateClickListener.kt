/*
 * A button listener that dismisses its dialog, if there is one, and then runs the activation
 * callback.
 */
package app.ui

import android.content.DialogInterface

internal class ActivateClickListener(private val onActivate: () -> Unit) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        dialog?.dismiss()
        onActivate()
    }
}
