/*
 * Fragment versions of the Activity keyboard listener helpers, using the fragment's own view.
 * requireView throws if called before that view exists or after it is destroyed.
 */
package com.veldalia.utils

import androidx.fragment.app.Fragment

fun Fragment.removeKeyboardOpenCloseListener(keyboardListener: KeyboardOpenCloseListener) {
    this.requireView().viewTreeObserver.removeOnGlobalLayoutListener(keyboardListener)
}

fun Fragment.addKeyboardOpenCloseListener(listener: KeyboardOpenCloseListener.Listener): KeyboardOpenCloseListener {
    val keyboardListener = KeyboardOpenCloseListener(this.requireView(), listener)
    this.requireView().viewTreeObserver.addOnGlobalLayoutListener(keyboardListener)
    return keyboardListener
}
