/*
 * Infers soft keyboard opening and closing from changes in the root view's height on each global
 * layout pass. It reports once per change larger than 100 px, then takes the new height as its
 * baseline.
 */
package com.veldalia.utils

import android.view.View
import android.view.ViewTreeObserver

/**
 * Detecting keyboard events
 */
class KeyboardOpenCloseListener(private val rootView: View, private val listener: Listener) : ViewTreeObserver.OnGlobalLayoutListener {
    private var mLastContentHeight: Int = rootView.height
    override fun onGlobalLayout() {
        val currentContentHeight = rootView.height
        // For example, 1800 to 1000 reports opened and sets the baseline to 1000. A change of 100
        // px or less neither fires nor updates the baseline.
        if (mLastContentHeight > currentContentHeight + 100) {
            listener.onKeyboardOpened()
            mLastContentHeight = currentContentHeight
        } else if (currentContentHeight > mLastContentHeight + 100) {
            listener.onKeyboardClosed()
            mLastContentHeight = currentContentHeight
        }
    }

    /**
     * Interface to be notified of keyboard Opening-closing
     */
    interface Listener {
        fun onKeyboardOpened()
        fun onKeyboardClosed()
    }

}
