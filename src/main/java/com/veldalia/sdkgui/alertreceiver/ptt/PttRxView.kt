/*
 * Shows an incoming push-to-talk session: it stays hidden until newSession labels the originator,
 * restarts the chronometer from zero and reveals it, and stopSession hides it again and halts the
 * timer.
 */
package com.veldalia.sdkgui.alertreceiver.ptt

import android.content.Context
import android.os.SystemClock
import android.util.AttributeSet
import android.view.View
import android.widget.Chronometer
import android.widget.FrameLayout
import android.widget.TextView

import com.veldalia.localdbmgr.LocalDBHandler
import com.veldalia.sdkgui.R
import com.veldalia.sdkgui.utils.extensions.preferredUserLabel

class PttRxView : FrameLayout {

    private val localDBHandler = LocalDBHandler()

    constructor(context: Context) : super(context) {
        initUI()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initUI()
    }

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr) {

        initUI()
    }

    private fun initUI() {
        // Starts hidden so nothing shows before the first newSession call.
        visibility = View.GONE
        View.inflate(context, R.layout.component_ptt_rx, this)
    }

    fun newSession(originator: Int) {
        // When the lookup returns null, the label keeps whatever text the previous session left.
        localDBHandler.getUser(originator, 0)?.let {
            findViewById<TextView>(R.id.component_ptt_rx_originator)!!.text =
                it.preferredUserLabel()
        }
        // Setting base to the current elapsed time makes the display count up from 00:00 for each
        // session.
        findViewById<Chronometer>(R.id.component_ptt_rx_chronometer)!!.base =
            SystemClock.elapsedRealtime()
        findViewById<Chronometer>(R.id.component_ptt_rx_chronometer)!!.start()
        visibility = View.VISIBLE
    }

    fun stopSession() {
        visibility = View.GONE
        findViewById<Chronometer>(R.id.component_ptt_rx_chronometer)!!.stop()
    }

}
