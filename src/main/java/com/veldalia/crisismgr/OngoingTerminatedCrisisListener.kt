package com.veldalia.crisismgr

/**
 * Crisis listener that only reports the crisis becoming ongoing or terminated.
 */
abstract class OngoingTerminatedCrisisListener : ICrisisListener {

    abstract fun onCrisisOngoing()

    abstract fun onCrisisTerminated()

    /**
     * Only status 3 and status 6 dispatch to a callback. Every other status value is ignored.
     */
    override fun onCrisisStatusChanged(status: Byte, crisisCtx: Long) {
        // Status 3: ongoing, status 6: terminated
        if (status.toInt() == 3) {
            onCrisisOngoing()
        } else if (status.toInt() == 6) {
            onCrisisTerminated()
        }
    }

}
