/*
 * Extensions for an Activity that attach or detach a KeyboardOpenCloseListener on its content
 * view, show or hide the soft keyboard for the focused view, and toggle the light status bar flag
 * on the window's decor view. The listener returned by addKeyboardOpenCloseListener is the
 * instance that must later be passed to removeKeyboardOpenCloseListener, since both act on the
 * same view tree observer.
 */
package com.veldalia.utils.extensions

import android.app.Activity
import android.view.View
import android.view.inputmethod.InputMethodManager
import com.veldalia.utils.KeyboardOpenCloseListener
import com.veldalia.utils.VeldaLiaLog

/**
 * Builds the listener on the content view and registers it as a global layout listener, returning
 * that same instance so the caller can unregister it later.
 */
fun Activity.addKeyboardOpenCloseListener(listener: KeyboardOpenCloseListener.Listener) =
    KeyboardOpenCloseListener(rootView, listener).apply { rootView.viewTreeObserver.addOnGlobalLayoutListener(this) }

val Activity.rootView: View
    get() = findViewById<View>(android.R.id.content)!!

fun Activity.hideSoftKeyboard() {
    try {
        val inputMethodManager = getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager

        // If no view has focus, currentFocus!! throws; the catch below turns that into a log entry
        // instead of a crash.
        inputMethodManager.hideSoftInputFromWindow(this.currentFocus!!.windowToken, 0)
    } catch (exception: Exception) {
        VeldaLiaLog.e("Error while trying to hide keyboard")
    }
}

fun Activity.openSoftKeyboard() {
    try {
        val inputMethodManager = getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager

        inputMethodManager.showSoftInput(this.currentFocus, InputMethodManager.SHOW_IMPLICIT)
    } catch (exception: Exception) {
        VeldaLiaLog.e("Error while trying to open keyboard")
    }
}

fun Activity.removeKeyboardOpenCloseListener(listener: KeyboardOpenCloseListener) {
    rootView.viewTreeObserver.removeOnGlobalLayoutListener(listener)
}

fun Activity.setLightStatusBar(on: Boolean) {
    window.decorView.let { view ->
        if (on) {
            view.systemUiVisibility = view.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
        } else {
            view.systemUiVisibility = view.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
    }
}
