/*
 * Runs the fragment's onAbortConnection on any dialog button click, whatever the value of which.
 */
package wristband.scanner.ui

import android.content.DialogInterface

class DialogConfirmListener(val dialogFragment: ConnectionDialogFragment) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) = dialogFragment.onAbortConnection.invoke()
}
