/*
 * Drives the transmit side of a push-to-talk session on an alert. init binds a PttHandler to the
 * event and channel and registers this view as its IPttListener, and touches on the talk button
 * then become press and release calls with a scale animation. The handler answers through
 * onPttTxStatusChanged, which sets the status text, mic icon, chronometer and shimmer, and fades
 * the left container in or out. Delayed fade-outs are timers held in one CompositeDisposable,
 * which startPttAnim clears so a pending hide cannot close a newer session. term undoes the
 * handler registration.
 */
package com.veldalia.sdkgui.alertreceiver.ptt

import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable

import android.content.Context
import android.os.SystemClock
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.Chronometer
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.customview.customView
import com.veldalia.callmgr.TxContextPTT
import com.veldalia.callmgr.ptt.IPttListener
import com.veldalia.callmgr.ptt.PttHandler
import com.veldalia.callmgr.ptt.PttHardwareButtonReceiver
import com.veldalia.callmgr.ptt.PttState
import com.veldalia.callmgr.ptt.PttState.*
import com.veldalia.sdkgui.R
import com.veldalia.sosmgr.SOSHandler
import com.veldalia.state.statemgr.SystemStateHandler
import com.veldalia.utils.SimpleCompletableObserver
import com.veldalia.utils.VeldaLiaLog

import io.supercharge.shimmerlayout.ShimmerLayout

import java.util.concurrent.TimeUnit

class PttTxButton : FrameLayout, View.OnTouchListener, IPttListener {

    companion object {
        /**
         * Delays in milliseconds passed to endPttAnim, so the final message stays readable before
         * the container fades. For example, Unauthorized keeps the busy text for 2000 ms.
         */
        private const val DELAY_STOP_RECORD = 1000L
        private const val DELAY_UNAUTHORIZED = 2000L
        private const val DELAY_MINPRESS_DURATION_UNREACHED = 1000L
    }

    /**
     * Set only by updatePTT. It gates the activate dialog and is passed back to updatePTT when
     * that dialog is confirmed.
     */
    private var mIsActiveAlert = false

    /**
     * Set by init. While it is null, the dialog confirmation and updatePTT skip every SOSHandler
     * and onConfirmPttButton call.
     */
    private var mAlertId: Long? = null

    private val mSosHandler: SOSHandler = SOSHandler()
    private val mSystemStateHandler: SystemStateHandler = SystemStateHandler()
    private val mPttHandler: PttHandler = PttHandler()
    /**
     * Holds the pending endPttAnim timers so startPttAnim can dispose them all at once.
     */
    private val mCompositeDisposable = CompositeDisposable()

    private var mListener: IPttListener? = null

    private var mPttHardwareButtonReceiver: PttHardwareButtonReceiver? = null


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
        inflate(context, R.layout.component_ptt_tx, this)

        findViewById<ImageView>(R.id.component_ptt_tx_activate_ptt_button)!!
            .setOnClickListener {
                onActivatePttClicked()
            }
    }

    /**
     * Waits delay milliseconds, then on the main thread fades the left container to alpha 0 over
     * 200 ms, and only after that marks it INVISIBLE. With the default of 0 the fade still starts
     * asynchronously.
     */
    private fun endPttAnim(delay: Long = 0L) {
        VeldaLiaLog.i("endPttAnim($delay)")

        // hide the left container once the delay has elapsed, on the main thread
        val observer = SimpleCompletableObserver()
        Completable.timer(delay, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread())
            .doOnComplete {
                VeldaLiaLog.i("endPttAnim()")
                findViewById<ConstraintLayout>(R.id.component_ptt_tx_left_container)!!
                    .animate()
                    .setDuration(200)
                    .withEndAction {findViewById<ConstraintLayout>(R.id.component_ptt_tx_left_container)!!.visibility = View.INVISIBLE}
                    .setInterpolator(AccelerateDecelerateInterpolator())
                    .alpha(0f)
                    .start()
            }
            .subscribe(observer)
        // Registering the observer lets a later clear() in startPttAnim cancel this fade before
        // its timer fires.
        mCompositeDisposable.add(observer)
    }

    /**
     * Acts only while the alert is active; otherwise a tap does nothing. On OK it marks the PTT
     * button as shown for the alert, confirms it with the handler and then reruns updatePTT with
     * the current flag.
     */
    private fun onActivatePttClicked() {
        if (mIsActiveAlert) {
            MaterialDialog(context).apply {

                customView(R.layout.ptt_tx_activate_dialog, scrollable = false)

                positiveButton(android.R.string.ok){
                    mAlertId?.let { alertId ->
                        mSosHandler.showPTTButton(alertId,true)
                        mPttHandler.onConfirmPttButton()
                    }

                    updatePTT(mIsActiveAlert)
                }

            }.show()
        }
    }

    /**
     * Turns off clipping here and on the parent so the fading container and the talk button scaled
     * to 2.1 can draw outside their bounds. The view must have a ViewGroup parent, or the casts
     * throw.
     */
    private fun prepareAnim() {
        clipToPadding = false
        clipChildren = false
        (parent as ViewGroup).clipToPadding = false
        (parent as ViewGroup).clipChildren = false
    }

    private fun startPttAnim() {
        VeldaLiaLog.i("startPttAnim()")
        prepareAnim()

        // Disposes every pending delayed fade-out, so a hide scheduled by an earlier Terminated or
        // Unauthorized state cannot fade out the container this call is revealing.
        mCompositeDisposable.clear()
        findViewById<ConstraintLayout>(R.id.component_ptt_tx_left_container)!!
            .animate()
            .setDuration(200)
            .withStartAction {
                findViewById<ConstraintLayout>(R.id.component_ptt_tx_left_container)!!.visibility =
                    View.VISIBLE
            }
            .setInterpolator(AccelerateDecelerateInterpolator())
            .alpha(1f)
            .start()
    }

    /**
     * Must run before touches have any effect, since the talk button gets its touch listener only
     * here. The handler receives its event and channel before this view is mapped as its callback
     * and registered.
     */
    fun init(pttType: TxContextPTT.PttType, eventId: Long, channelId: Int, listener: IPttListener?) {
        mAlertId = eventId
        mListener = listener

        mPttHandler.initPttEventCtxId(eventId, channelId, pttType)
        mPttHandler.mapCallbackInterface(this@PttTxButton)
        mPttHandler.registerHandler()
        findViewById<ImageView>(R.id.component_ptt_tx_ptt_button)!!
            .setOnTouchListener(this@PttTxButton)
        mPttHardwareButtonReceiver = PttHardwareButtonReceiver()

    }

    /**
     * GrantRequest reveals the container, and On restarts the chronometer from zero and starts the
     * shimmer. Unauthorized, MinPressDurationUnreached and Terminated stop the indicators and fade
     * out after 2000, 1000 and 1000 ms. States not listed fall to else and change nothing.
     */
    override fun onPttTxStatusChanged(st: PttState) {
        when (st) {
            // Swaps the activate button for the talk button.
            Off -> {
                // update ptt button
                findViewById<ImageView>(R.id.component_ptt_tx_activate_ptt_button)!!.visibility =
                    View.GONE
                findViewById<ImageView>(R.id.component_ptt_tx_ptt_button)!!.visibility = View.VISIBLE
            }
            Unauthorized -> {
                // update text indicator
                findViewById<TextView>(R.id.component_ptt_tx_init_message)!!.text =
                    resources.getString(R.string.messaggeBusyPTT)

                findViewById<ImageView>(R.id.component_ptt_tx_mic_imageview)!!.visibility =
                    View.INVISIBLE
                findViewById<Chronometer>(R.id.component_ptt_tx_chronometer)!!.apply {
                    visibility = View.INVISIBLE
                    stop()
                }

                endPttAnim(DELAY_UNAUTHORIZED)
            }

            GrantRequest -> {
                findViewById<TextView>(R.id.component_ptt_tx_init_message)!!.text =
                    resources.getString(R.string.initialisationPTT)
                startPttAnim()
            }

            TxOnSound -> {
                findViewById<TextView>(R.id.component_ptt_tx_init_message)!!.text =
                    resources.getString(R.string.initialisationPTT)
            }

            On -> {
                findViewById<TextView>(R.id.component_ptt_tx_init_message)!!.text =
                    resources.getString(R.string.recordingPTT)

                findViewById<ImageView>(R.id.component_ptt_tx_mic_imageview)!!.visibility =
                    View.VISIBLE
                findViewById<Chronometer>(R.id.component_ptt_tx_chronometer)!!.apply {
                    visibility = View.VISIBLE
                    base = SystemClock.elapsedRealtime()
                    start()
                }

                findViewById<ShimmerLayout>(R.id.component_ptt_tx_shimmer)!!.startShimmerAnimation()
            }

            // Hides only the mic icon and the timer; the text, shimmer and container stay until a
            // later state such as Terminated.
            StopRecord -> {
                findViewById<ImageView>(R.id.component_ptt_tx_mic_imageview)!!.visibility =
                    View.INVISIBLE
                findViewById<Chronometer>(R.id.component_ptt_tx_chronometer)!!.apply {
                    visibility = View.INVISIBLE
                    stop()
                }
            }

            // A press released too soon returns the text to the initial prompt before the
            // container fades.
            MinPressDurationUnreached -> {
                findViewById<ShimmerLayout>(R.id.component_ptt_tx_shimmer)!!.stopShimmerAnimation()
                findViewById<TextView>(R.id.component_ptt_tx_init_message)!!.text =
                    resources.getString(R.string.messaggeInitPTT)

                findViewById<ImageView>(R.id.component_ptt_tx_mic_imageview)!!.visibility =
                    View.INVISIBLE
                findViewById<Chronometer>(R.id.component_ptt_tx_chronometer)!!.apply {
                    visibility = View.INVISIBLE
                    stop()
                }

                endPttAnim(DELAY_MINPRESS_DURATION_UNREACHED)
            }

            StopByServer -> {
                findViewById<TextView>(R.id.component_ptt_tx_init_message)!!.text =
                    resources.getString(R.string.endSessionPTT)
            }

            TxOffSound -> {
                findViewById<TextView>(R.id.component_ptt_tx_init_message)!!.text =
                    resources.getString(R.string.endSessionPTT)
            }
            Terminated -> {
                findViewById<TextView>(R.id.component_ptt_tx_init_message)!!.text =
                    resources.getString(R.string.endSessionPTT)

                findViewById<ShimmerLayout>(R.id.component_ptt_tx_shimmer)!!.stopShimmerAnimation()

                endPttAnim(DELAY_STOP_RECORD)
            }

            // Hides the talk button; in this file only the Off state shows it again.
            Deactivated -> findViewById<ImageView>(R.id.component_ptt_tx_ptt_button)!!.visibility =
                View.GONE
            NotResponseServer -> {
                findViewById<TextView>(R.id.component_ptt_tx_init_message)!!.text =
                    resources.getString(R.string.messageNotServerResponsePTT)
            }
            NoLive -> {
                VeldaLiaLog.w("onPttTxStatusChanged $st not implemented")
            }
            else -> {}
        }

    }

    /**
     * UP and CANCEL both count as release, so a gesture taken over by a parent still ends
     * transmission with the handler; other actions such as MOVE fall through. Returning true
     * consumes every event, which keeps UP and CANCEL arriving after DOWN.
     */
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_UP || event.action == MotionEvent.ACTION_CANCEL) {// on button release
            VeldaLiaLog.i("Tx Button UP")
            findViewById<ImageView>(R.id.component_ptt_tx_ptt_button)!!
                .animate()
                .setDuration(200)
                .setInterpolator(AccelerateDecelerateInterpolator())
                .scaleX(1f)
                .scaleY(1f)
                .start()

            mPttHandler.onButtonRelease()

        } else if (event.action == MotionEvent.ACTION_DOWN) {// on button press
            VeldaLiaLog.i("Tx Button DOWN")
            // While held, the talk button grows to 2.1 times its size over 200 ms; release
            // animates it back to 1.
            findViewById<ImageView>(R.id.component_ptt_tx_ptt_button)!!
                .animate()
                .setDuration(200)
                .setInterpolator(AccelerateDecelerateInterpolator())
                .scaleX(2.1f)
                .scaleY(2.1f)
                .start()

            mPttHandler.onButtonPress(true)

        }

        return true
    }

    /**
     * Undoes the registration made in init and releases the hardware button receiver. Setting the
     * receiver to null makes a second call skip the unregister.
     */
    fun term() {
        mPttHandler.deregisterHandler()
        mPttHardwareButtonReceiver?.unregister()
        mPttHardwareButtonReceiver = null
    }

    /**
     * Stores the flag first so the activate dialog sees it. The handler is confirmed only when the
     * alert is active, init has set an id and showPTTButton(alertId) returns true. An inactive
     * alert instead hides the button and stops PTT.
     */
    fun updatePTT(isActiveAlert: Boolean) {

        mIsActiveAlert = isActiveAlert
        // update ptt button
        mAlertId?.let {alertId ->

            if (
                isActiveAlert
                && mSosHandler.showPTTButton(alertId)
                )
            {//condition is active alert and ptt button is shown => update ptt button
                mPttHandler.onConfirmPttButton()
            }

        }

        if (!isActiveAlert) {
            // View.findViewById checks this view's own id before its children, so this resolves to
            // this view itself when it carries that id.
            findViewById<PttTxButton>(R.id.alert_receiver_ptt_tx_button)!!.visibility =
                View.GONE
            mPttHandler.onStopPtt()
        }
    }
}
