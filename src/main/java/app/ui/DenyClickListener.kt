/*
 * A button listener that dismisses its dialog, if there is one, and then runs the deny callback.
 */
package app.ui

import android.content.DialogInterface

internal class DenyClickListener(private val onDeny: () -> Unit) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        dialog?.dismiss()
        onDeny()
    }
}
