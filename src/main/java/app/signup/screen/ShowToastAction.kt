/*
 * Shows a short toast with the offline-mode message, then runs the given callback, in that order.
 */
package app.signup.screen

import android.content.Context
import android.widget.Toast
import fr.sytabex.app_elles.R

class ShowToastAction(private val context: Context, private val onDone: () -> Unit) : () -> Unit {
    override fun invoke() {
        Toast.makeText(context, context.getString(R.string.toast_info_offline_mode), Toast.LENGTH_SHORT).show()
        onDone()
    }
}
