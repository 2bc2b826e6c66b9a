/*
 * Activity extensions that hide the soft keyboard, open the dialer with a number already filled
 * in, and show an error dialog with a title. Dialing falls back to that error dialog when no app
 * can handle the dial intent.
 */
package app.ui.helpers

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.inputmethod.InputMethodManager
import com.google.android.material.dialog.MaterialAlertDialogBuilder

fun Activity.hideKeyboard() {
    val inputMethodManager =
        getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    // Hiding is skipped unless an input method is currently accepting text.
    if (inputMethodManager.isAcceptingText) {
        // When no view has focus, a newly created View's token is passed instead of the focused
        // view's.
        inputMethodManager.hideSoftInputFromWindow(
            (currentFocus ?: View(this)).windowToken, 0
        )
    }
}

/**
 * Starts a system phone activity, pre-filled with the given number
 *
 * @see Intent.ACTION_DIAL
 */
fun Activity.dialPhoneNumber(phoneNumber: String) {
    val intent = Intent(Intent.ACTION_DIAL)
        .apply { data = Uri.parse("tel:$phoneNumber") }
    // Checks that some activity handles ACTION_DIAL before starting it, because startActivity
    // throws ActivityNotFoundException when none does.
    if (intent.resolveActivity(packageManager) != null) {
        startActivity(intent)
    } else {
        val message = getString(R.string.error_no_phone_call_app_installed)
        showErrorDialog(message)
    }
}

fun Activity.showErrorDialog(message: String) {
    val builder = MaterialAlertDialogBuilder(this)
    // the message is set on the builder's dialog parameters
    builder.setMessage(message)
    builder.setTitle(R.string.error)
    // With a null listener, the OK button only dismisses the dialog.
    builder.setPositiveButton(R.string.ok, null)
    builder.create().show()
}
