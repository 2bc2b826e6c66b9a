/*
 * Extension functions on Activity that track, show and hide the soft keyboard and switch the
 * status bar icon contrast. The keyboard listener is attached to the content root's view tree
 * observer. The object returned by addKeyboardOpenCloseListener must be kept and passed to
 * removeKeyboardOpenCloseListener to detach it again. The show and hide calls catch every
 * exception and only log it.
 */
package com.veldalia.utils

import android.app.Activity
import android.content.Context
import android.os.Build
import android.view.View
import android.view.Window
import android.view.inputmethod.InputMethodManager

fun Activity.addKeyboardOpenCloseListener(listener: KeyboardOpenCloseListener.Listener): KeyboardOpenCloseListener {
    val keyboardListener = KeyboardOpenCloseListener(getRootView(), listener)
    getRootView().viewTreeObserver.addOnGlobalLayoutListener(keyboardListener)
    return keyboardListener
}

fun Activity.getRootView(): View {
    return findViewById(android.R.id.content)
}

fun Activity.hideSoftKeyboard() {
    try {
        val imm: InputMethodManager = (this.getSystemService(Context.INPUT_METHOD_SERVICE)) as InputMethodManager
        // currentFocus is null when no view has focus, and the resulting exception is caught below
        // and only logged, so the keyboard simply stays as it is.
        imm.hideSoftInputFromWindow(currentFocus!!.windowToken, 0)
    } catch (e: Exception) {
        VeldaLiaLog.e("ActivityExtension", "Error while trying to hide keyboard")
    }
}

fun Activity.openSoftKeyboard() {
    try {
        val imm: InputMethodManager = (this.getSystemService(Context.INPUT_METHOD_SERVICE)) as InputMethodManager
        imm.showSoftInput(currentFocus, InputMethodManager.SHOW_IMPLICIT)
    } catch (e: Exception) {
        VeldaLiaLog.e("ActivityExtension", "Error while trying to open keyboard")
    }
}

fun Activity.removeKeyboardOpenCloseListener(keyboardListener: KeyboardOpenCloseListener) {
    getRootView().viewTreeObserver.removeOnGlobalLayoutListener(keyboardListener)
}

fun Activity.setLightStatusBar(isLight: Boolean) {
    // The light status bar flag exists only from API 23, so on older versions this call does
    // nothing.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        val window: Window = this.window
        val decorView: View = window.decorView
        // Clearing the flag with an inverted mask leaves every other system UI flag untouched.
        if (!isLight) {
            decorView.systemUiVisibility =
                decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
        } else {
            decorView.systemUiVisibility = decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
    }
}
