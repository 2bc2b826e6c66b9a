/*
 * Shows one SOS alert, chosen by the id stored in the fragment arguments, with a playback view, a
 * push-to-talk receive view and a single map tab. The SOS, call and PTT handlers are given this
 * fragment as their callback and registered in onViewCreated, then deregistered in onDestroyView.
 * Their events drive playback: incoming PTT pauses alert playback, and the end of a PTT exchange
 * resumes live playback. While the fragment is resumed and the alert is not over, a runnable
 * reports presence to the sender. Status events also drive the download progress dialogs.
 */
package com.veldalia.sdkgui.alertreceiver.fragment

import io.reactivex.disposables.CompositeDisposable

import android.app.ProgressDialog
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import androidx.fragment.app.Fragment

import com.veldalia.callmgr.CallHandler
import com.veldalia.callmgr.CallManager
import com.veldalia.callmgr.ICallListener
import com.veldalia.callmgr.ptt.IPttListener
import com.veldalia.callmgr.ptt.PttHandler
import com.veldalia.callmgr.ptt.PttState
import com.veldalia.gtwinterface.messages.call.MsgTxOnInd2
import com.veldalia.mediamgr.MediaStatus
import com.veldalia.sdkgui.R
import com.veldalia.sdkgui.alertreceiver.maps.VeldaLiaMapView
import com.veldalia.sdkgui.alertreceiver.other.AlertPlayerView
import com.veldalia.sdkgui.alertreceiver.other.FragmentViewPagerAdapter
import com.veldalia.sdkgui.alertreceiver.ptt.PttRxView
import com.veldalia.sdkgui.common.NonSwipeableViewPager
import com.veldalia.sdkgui.utils.extensions.getDisplayName
import com.veldalia.settings.VeldaLiaSettingsProxy
import com.veldalia.sosmgr.AlertContext
import com.veldalia.sosmgr.AlertDescriptor
import com.veldalia.sosmgr.AlertStatus
import com.veldalia.sosmgr.ISOSListener
import com.veldalia.sosmgr.SOSHandler
import com.veldalia.utils.VeldaLiaLog

class AlertReceiverFragment : Fragment(), AlertPlayerView.Listener, ISOSListener, ICallListener, IPttListener {

    /**
     * Horizontal download dialog, created lazily by updateDownloadProgressBarIfNeeded. It is set
     * back to null on dismiss, cancel or pause, so the next not-yet-available status builds a
     * fresh one.
     */
    private var mDownloadProgressBar: ProgressDialog? = null
    /**
     * Indeterminate dialog opened in onViewCreated while a media-file alert has no loaded bin
     * file. It is dismissed only when a status with media info reports data available.
     */
    private var mProgressBar: ProgressDialog? = null
    private var mSDSLocalIdCounter: Int = 0
    /**
     * Disposed in onDestroyView and never replaced, so with RxJava anything added after that point
     * is disposed at once.
     */
    var mCompositeDisposable = CompositeDisposable()
    private val mSOSHandler = SOSHandler()
    private val mCallHandler = CallHandler()
    /**
     * Built with the no-argument constructor, so it uses the looper of the thread that creates the
     * fragment, and the presence runnable runs on that thread.
     */
    private val mPresenceHandler = Handler()
    private val mPttHandler = PttHandler()
    // Tells the sender every 3 seconds that this receiver is present while the alert is active.
    private val mPresenceRunnable = object : Runnable {
        override fun run() {
            // The check runs on every tick, so the runnable stops rescheduling itself once the
            // alert is over. onPause removes any post still pending.
            if (mIsActiveAlert) {
                mSOSHandler.sendIsPresent(mAlertId)
                mPresenceHandler.postDelayed(this, 3000)
            }
        }
    }
    private val mSentMessageIds = HashSet<Int>()

    /**
     * True only after live playback was requested. Frame playback and stopping set it to false.
     */
    var mDisplayLiveImage = true

    val compositeDisposable: CompositeDisposable
        get() = mCompositeDisposable

    /**
     * Looked up again on every access, so the value follows the handler's current state. It is
     * null when the handler knows no alert with this id.
     */
    val mAlertContext: AlertContext?
        get() = mSOSHandler.getAlertContextFromId(mAlertId)

    val mAlertDescriptor: AlertDescriptor?
        get() = mSOSHandler.getAlertDescriptorFromId(mAlertId)

    val mAlertId: Long
        get() {
            // Gives -1 when there are no arguments; newInstance always sets the id.
            return arguments?.getLong(EXTRA_ALERT_ID) ?: -1
        }

    val mIsActiveAlert : Boolean
        get() {
            // A missing context or status yields null, which compares unequal to false, so the
            // alert then counts as inactive.
            return (mSOSHandler.getAlertContextFromId(mAlertId)?.alertContextStatus?.isOver == false)
        }

    /**
     * Returning false leaves the back press unconsumed.
     */
    fun onBackPressed(): Boolean {
        return false
    }

    /**
     * Events for other alert ids are ignored. requireView throws without a view, but the handlers
     * are deregistered in onDestroyView, before the view goes away.
     */
    override fun onAlertCtxProgressEvent(sosCtxId: Long, status: AlertStatus) {
        if (sosCtxId == mAlertId) {
            requireView().findViewById<AlertPlayerView>(R.id.alert_receiver_player)!!.updateStatus(status)
            updateDownloadProgressBarIfNeeded(status)
        }
    }

    override fun onAlertCtxStatusChangedEvent(sosCtxId: Long, status: AlertStatus) {
        if (sosCtxId == mAlertId) {
            requireView().findViewById<AlertPlayerView>(R.id.alert_receiver_player)!!.updateStatus(status)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_alert_receiver, container, false)
    }

    /**
     * onDestroy follows onDestroyView, and getView() is nullable here, so the PTT session is
     * stopped only if a view still exists.
     */
    override fun onDestroy() {
        stopPlaying()
        val view = getView()?.findViewById<PttRxView>(R.id.alert_receiver_pttrxview)
        view?.stopSession()
        super.onDestroy()
    }

    override fun onDestroyView() {
        mSOSHandler.deregisterHandler()
        mCallHandler.deregisterHandler()
        mPttHandler.deregisterHandler()
        super.onDestroyView()
        // Disposal comes after the handlers stop delivering callbacks.
        mCompositeDisposable.dispose()
    }

    override fun onPause() {
        mDownloadProgressBar?.dismiss()
        mDownloadProgressBar = null
        // Stops the presence heartbeat; onResume restarts it if the alert is still active.
        mPresenceHandler.removeCallbacks(mPresenceRunnable)
        super.onPause()
    }

    override fun onPlayFrameRequested(startFrame: Int) {
        startPlaying(false, startFrame = startFrame)
    }

    override fun onPlayLiveRequested() {
        startPlayingLive()
    }

    /**
     * Toggles on the context's playing flag. When not playing, replay restarts from the handler's
     * default frame, not live.
     */
    override fun onPlayPauseRequested() {
        if (mAlertContext?.alertContextStatus?.isPlaying == true) {
            stopPlaying()
        } else {
            startPlaying(false, null)
        }
    }

    /**
     * Only three states act. On stops alert playback so PTT audio plays alone, while
     * MinPressDurationUnreached and Terminated go back to live playback. Every other state just
     * logs a warning.
     */
    override fun onPttTxStatusChanged(st: PttState) {
        when (st) {
            PttState.GrantRequest -> VeldaLiaLog.w("onPttTxStatusChanged $st not implemented")
            PttState.TxOnSound -> VeldaLiaLog.w("onPttTxStatusChanged $st not implemented")
            PttState.TxOffSound -> VeldaLiaLog.w("onPttTxStatusChanged $st not implemented")
            PttState.StopRecord -> VeldaLiaLog.w("onPttTxStatusChanged $st not implemented")
            PttState.NoLive -> VeldaLiaLog.w("onPttTxStatusChanged $st not implemented")
            PttState.NotResponseServer -> VeldaLiaLog.w("onPttTxStatusChanged $st not implemented")
            PttState.MinPressDurationUnreached -> startPlayingLive()
            PttState.On -> {
                if (mAlertContext?.alertContextStatus?.isPlaying == true) {
                    stopPlaying()
                }
            }
            PttState.StopByServer -> VeldaLiaLog.w("onPttTxStatusChanged $st not implemented")
            PttState.Off -> VeldaLiaLog.w("onPttTxStatusChanged $st not implemented")
            PttState.Terminated -> startPlayingLive()
            PttState.Unauthorized -> VeldaLiaLog.w("onPttTxStatusChanged $st not implemented")
            PttState.Deactivated -> VeldaLiaLog.w("onPttTxStatusChanged $st not implemented")
        }
    }

    override fun onResume() {
        super.onResume()
        if (mIsActiveAlert) {
            // A delay of 0 sends the first presence report on the next loop pass, and the runnable
            // then repeats every 3000 ms.
            mPresenceHandler.postDelayed(mPresenceRunnable, 0)
        }
    }

    override fun onRxStopPlaying(rxCtxId: Long, eventId: Long, mediaAttachmentId: Long) {
        // Acts only when mediaAttachmentId is 0, by resuming live playback and closing the PTT
        // receive session.
        if (mediaAttachmentId == 0L) {
            startPlayingLive()
            requireView().findViewById<PttRxView>(R.id.alert_receiver_pttrxview)?.stopSession()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        activity?.volumeControlStream = VeldaLiaSettingsProxy.rxAudioStream()
        mSOSHandler.mapCallbackInterface(this)
        // Each handler gets its callback before it is registered; all three are deregistered in
        // onDestroyView.
        mSOSHandler.registerHandler()
        mCallHandler.mapCallbackInterface(this)
        mCallHandler.registerHandler()
        mPttHandler.mapCallbackInterface(this)
        mPttHandler.registerHandler()

        // isBinFileLoaded == false excludes a null context, so the dialog appears only for a known
        // media-file alert whose bin file is missing. The dialog is cancelable.
        if (mAlertContext?.alertContextStatus?.isMediaFile == true && mAlertContext?.isBinFileLoaded == false) {
            mProgressBar =
                ProgressDialog.show(context, getString(R.string.downloading), "", true).apply {
                    setCancelable(true)
                }
        }
        context?.let {
            // Map configuration happens before setupTabs creates the map fragment.
            VeldaLiaMapView.configureOSM(it)
        }
        // && binds tighter than ||. Both branches set up the player and tabs; only the else branch
        // may start a download. Example: a live alert (not a media file, not stopped) takes the
        // first branch, while a stopped alert with no loaded bin file downloads its DB file first.
        if (mAlertContext?.alertContextStatus?.isMediaFile == false && mAlertContext?.alertContextStatus?.isStopped == false || mAlertContext?.isBinFileLoaded == true) {
            setupPlayer()
            setupTabs()
        } else {
            if (mAlertContext?.alertContextStatus?.isStopped == true && mAlertContext?.isBinFileLoaded == false)
                mAlertContext?.downloadSOSAlertDBFile()
            setupPlayer()
            setupTabs()
        }
    }

    override fun playPTT(msg: MsgTxOnInd2): CallManager.ReadPTTResult {
        // Accepts only messages whose eventId matches this active alert. It stops alert playback,
        // opens a receive session for the originator and answers READ_SPEAKER_ON; any other
        // message gets DONT_READ.
        if (mIsActiveAlert && (mAlertContext != null && msg.eventId() == mAlertContext!!.alertId)) {
            if (mAlertContext?.alertContextStatus?.isPlaying == true) {
                stopPlaying()
            }
            requireView().findViewById<PttRxView>(R.id.alert_receiver_pttrxview)!!.newSession(
                msg.originator
            )
            return CallManager.ReadPTTResult.READ_SPEAKER_ON
        }
        return CallManager.ReadPTTResult.DONT_READ
    }

    private fun setupPlayer() {
        // The player reports play, pause, frame and live requests through the Listener methods on
        // this fragment.
        requireView().findViewById<AlertPlayerView>(R.id.alert_receiver_player)!!
            .mListener = this

        mAlertContext?.alertContextStatus?.let {
            requireView().findViewById<AlertPlayerView>(R.id.alert_receiver_player)!!.updateStatus(it)
        }
        // Moves the guideline so that the content sits above the player's footer.
        requireView().findViewById<AlertPlayerView>(R.id.alert_receiver_player)!!
            .getFooterHeight { footerHeight ->
                (requireView().findViewById<Guideline>(R.id.alert_receiver_player_guideline)!!.layoutParams as ConstraintLayout.LayoutParams).guideEnd =
                    footerHeight
                // Assigning layoutParams back makes the view apply the changed guideEnd, because
                // setLayoutParams requests a new layout.
                requireView().findViewById<Guideline>(R.id.alert_receiver_player_guideline)!!.layoutParams =
                    (requireView().findViewById<Guideline>(R.id.alert_receiver_player_guideline)!!.layoutParams as ConstraintLayout.LayoutParams)
            }
    }

    private fun setupTabs() {
        // Set up the ViewPager with the sections adapter.
        val viewPager =
            requireView().findViewById<NonSwipeableViewPager>(R.id.alert_receiver_viewpager)!!

        // The adapter holds only the map tab, and the pager does not respond to swipes.
        val adapter = FragmentViewPagerAdapter(childFragmentManager).apply {
            addFragment(
                AlertReceiverMapFragment.newInstance(),
                getString(R.string.alertMapTabTitle)
            )
        }

        viewPager.adapter = adapter
    }

    /**
     * A null startFrame calls the overload without a frame id.
     */
    private fun startPlaying(live: Boolean, startFrame: Int?) {
        mDisplayLiveImage = live
        if (live)
            mSOSHandler.startPlayingLive(mAlertId)
        else
            startFrame?.let {
                mSOSHandler.startPlaying(mAlertId, sosFrameId = startFrame)
            } ?: mSOSHandler.startPlaying(mAlertId)
    }

    private fun startPlayingLive() {
        val sosCtx = mAlertContext
        // Live playback starts when the context is missing or active, and never for an inactive
        // one.
        if (sosCtx?.isActive == true || sosCtx == null)
            startPlaying(true, null)
    }

    private fun stopPlaying() {
        mDisplayLiveImage = false
        mSOSHandler.stopPlaying(mAlertId)
    }

    private fun updateDownloadProgressBarIfNeeded(status: AlertStatus) {
        // Statuses without media info leave both dialogs untouched.
        if (status.mediaFileInfo() == null)
            return
        if (status.notYetDataAvailable()) {
            // The first not-yet-available status creates the dialog at 0 of 100. Later statuses
            // only update it, unless media is AVAILABLE with size 0, which closes it.
            if (mDownloadProgressBar === null)
                mDownloadProgressBar =
                    ProgressDialog(context).apply {
                        setTitle(R.string.downloading)
                        setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
                        setProgress(0)
                        setMax(100)
                        setCancelable(true)
                        setCanceledOnTouchOutside(false)
                        setOnCancelListener {
                            mDownloadProgressBar = null
                        }
                        show()
                    }
            else
                if (status.mediaFileInfo().mediaStatus == MediaStatus.AVAILABLE && status.mediaFileInfo().mediaSize == 0) {
                    mDownloadProgressBar?.dismiss()
                    mDownloadProgressBar = null
                    return
                }
            // This runs both for a newly created dialog and an existing one. For example,
            // downloadProgress 40 shows the bar at 40 of 100 beside the status's display name.
            mDownloadProgressBar?.setMessage(
                status.mediaFileInfo().mediaStatus.getDisplayName()
            )
            mDownloadProgressBar?.progress = status.mediaFileInfo().downloadProgress
        } else {
            // Data is available, so both dialogs close. mProgressBar keeps its reference after
            // dismiss.
            mDownloadProgressBar?.dismiss()
            mDownloadProgressBar = null
            mProgressBar?.dismiss()
        }
    }

    companion object {
        private const val EXTRA_ALERT_ID = "EXTRA_ALERT_ID"
        private const val ALERT_STOP_CREDENTIAL_RESULT = 66

        /**
         * The id goes into the arguments rather than a field, so mAlertId still reads it after the
         * fragment manager recreates the fragment.
         */
        fun newInstance(alertId: Long): AlertReceiverFragment {
            val fragment = AlertReceiverFragment()
            val args = Bundle()
            args.putLong(EXTRA_ALERT_ID, alertId)
            fragment.arguments = args
            return fragment
        }
    }
}
