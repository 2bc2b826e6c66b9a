/*
 * Fragment versions of the keyboard listener helpers, bound to the fragment's root view.
 */
package com.veldalia.utils.extensions

import androidx.fragment.app.Fragment
import com.veldalia.utils.KeyboardOpenCloseListener

fun Fragment.addKeyboardOpenCloseListener(listener: KeyboardOpenCloseListener.Listener) =
    KeyboardOpenCloseListener(requireView(), listener).apply { requireView().viewTreeObserver.addOnGlobalLayoutListener(this) }

fun Fragment.removeKeyboardOpenCloseListener(listener: KeyboardOpenCloseListener) {
    requireView().viewTreeObserver.removeOnGlobalLayoutListener(listener)
}
