/*
 * Turns panic button events into SOS handler calls posted to the main thread. manageEvent logs
 * each event with a code and forwards FALL and UNKNOWN straight away. Press and release go through
 * MultipleActionSOSUtil, and a BUTTON_PRESS is posted only when its check succeeds.
 */
package com.veldalia.sostriggermgr.receivers

import android.os.Handler
import android.os.Looper
import com.veldalia.panicbutton.pbmanager.PanicButtonEvents
import com.veldalia.sostriggermgr.SOSTriggerHandler
import com.veldalia.sostriggermgr.util.MultipleActionSOSUtil
import com.veldalia.utils.VeldaLiaLog

class PanicButtonReceiver {
    private val sosTriggerHandler: SOSTriggerHandler = SOSTriggerHandler()
    private var lastEventReceived: PanicButtonEvents? = null
    private val multipleActionSOSUtil = MultipleActionSOSUtil(6)

    private fun postEventToHandler(event: PanicButtonEvents) {
        Handler(Looper.getMainLooper()).post {
            sosTriggerHandler.panicButtonEvent(event)
        }
    }

    fun manageEvent(event: PanicButtonEvents, deviceAddress: String) {
        VeldaLiaLog.i("manageEvent - event : " + event + " - deviceAddress : " + deviceAddress)

        // Read before lastEventReceived is overwritten and before the util is asked, so it uses
        // the previous event and time. For example, two BUTTON_PRESS events 1500 ms apart pass 2
        // to the check, and 4500 ms apart pass 1.
        val isRepeatedEvent = lastEventReceived == event &&
                System.currentTimeMillis() - multipleActionSOSUtil.lastActionTimeMs < 4000

        lastEventReceived = event

        sosTriggerHandler.notifyTriggerEventLog(
            when (event) {
                PanicButtonEvents.BUTTON_RELEASE -> 20
                PanicButtonEvents.BUTTON_PRESS -> 19
                PanicButtonEvents.FALL -> 21
                PanicButtonEvents.UNKNOWN -> 24
            }.toByte()
        )
        if (event == PanicButtonEvents.BUTTON_PRESS || event == PanicButtonEvents.BUTTON_RELEASE) {

            // A release is forwarded as BUTTON_PRESS, so the handler gets the same event for
            // either.
            if (multipleActionSOSUtil.isActionHasBeenCalledMultipleTimes(if (isRepeatedEvent) 2 else 1)) {
                postEventToHandler(PanicButtonEvents.BUTTON_PRESS)
            }
        } else {
            postEventToHandler(event)
        }
    }
}
