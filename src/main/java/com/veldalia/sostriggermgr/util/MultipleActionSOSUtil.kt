/*
 * Counts repeated actions that arrive less than 1500 ms apart and returns true once the count
 * reaches the threshold given at construction, then resets. With a threshold of 3, calls 1 s apart
 * return false, false, true; a pause longer than 1500 ms restarts the count at 1.
 */
package com.veldalia.sostriggermgr.util

class MultipleActionSOSUtil(private val numberOfNeededActions: Int) {
    private var count = 0
    fun isActionHasBeenCalledMultipleTimes(nbAction: Int = 1): Boolean {
        if (count > 0 && System.currentTimeMillis() - lastActionTimeMs < MAX_DELAY_BETWEEN_EACH_ACTION) {
            count += nbAction
        } else {
            // Here nbAction is ignored: a first call or a late call always counts as exactly one
            // action.
            count = 1
        }
        lastActionTimeMs = System.currentTimeMillis()
        val isDetected = count >= numberOfNeededActions
        // The count is reset after a detection, so the next detection needs a full new series of
        // actions.
        if (isDetected) count = 0
        return isDetected
    }

    var lastActionTimeMs: Long = 0

    companion object {
        private const val MAX_DELAY_BETWEEN_EACH_ACTION = 1500// 1500ms
    }
}
