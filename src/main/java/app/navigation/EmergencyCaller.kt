package app.navigation

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.inputmethod.InputMethodManager

/**
 * Phone calls from the app's screens (help lines, emergency number, professional services, POIs).
 */
object EmergencyCaller {

    /**
     * Opens the dialer with [number] filled in; the user places the call.
     */
    fun call(context: Context, number: String) {
        val intent = Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", number, null))
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }

    /**
     * Keeps the user's eyes on the screen's result: closes the soft keyboard the search field left open.
     */
    fun setStayTuned(activity: Activity) {
        val view = activity.currentFocus ?: activity.window.decorView
        activity.getSystemService(InputMethodManager::class.java)?.hideSoftInputFromWindow(view.windowToken, 0)
    }
}
