/*
 * Shows playback controls for an alert's SOS frame timeline and turns user actions on them into
 * calls to a Listener. updateStatus stores the latest AlertStatus and redraws the time labels, the
 * seek bar, the play/pause icon and the button states from it. The seek bar, replay, live and
 * play/pause controls report back through mListener, which must be set before user input to have
 * any effect. The drag flag and mFrameCount are shared between the status refresh and the seek bar
 * callbacks, so a drag both freezes automatic progress updates and reuses the frame span from the
 * last refresh.
 */
package com.veldalia.sdkgui.alertreceiver.other

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import com.veldalia.sdkgui.R
import com.veldalia.sosmgr.AlertStatus
import com.veldalia.utils.VeldaLiaLog
import com.veldalia.utils.dpToPx

class AlertPlayerView : FrameLayout {
    private var mFrameCount = 0
    /**
     * True only between the start and end of a user drag on the seek bar, so that status refreshes
     * do not move the thumb under the finger.
     */
    private var mProgressBarIsManuallyMoving = false
    /**
     * Receives play, seek and live requests; when null, control taps are ignored.
     */
    var mListener: Listener? = null
    private var mCurrentAlertStatus: AlertStatus? = null
    /**
     * Cached footer height, filled on the first layout after getFooterHeight is called.
     */
    private var mFooterHeight: Int? = null

    constructor(context: Context) : super(context) {
        initUI()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initUI()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context, attrs, defStyleAttr
    ) {
        initUI()
    }

    /**
     * Fills the start, current and end time labels from whichever frames exist, then sets the seek
     * bar in the 0..PROGRESSBAR_MAX_VAL range as the played frame's position between the first and
     * latest frames.
     */
    private fun displayProgressBarInfo() {
        VeldaLiaLog.d("displayProgressBarInfo")
        val latestSOSframe = mCurrentAlertStatus?.latestSOSFrame()
        val firstSOSFrame = mCurrentAlertStatus?.firstSOSFrame()
        val playedSOSframe = mCurrentAlertStatus?.playingSOSFrame()
        firstSOSFrame?.let {
            findViewById<TextView>(R.id.startTime)!!.text = firstSOSFrame.timeLabel
        }
        playedSOSframe?.let {
            findViewById<TextView>(R.id.currenTime)!!.text = playedSOSframe.timeLabel
        }
        latestSOSframe?.let {
            findViewById<TextView>(R.id.endTime)!!.text = latestSOSframe.timeLabel
        }
        // update progressBar only if user is not manually moving it
        if (firstSOSFrame != null && latestSOSframe != null && !mProgressBarIsManuallyMoving) {
            // No played frame puts the bar at 0. For example, first id 100, latest 150 and played
            // 120 give 100 * 20 / 50 = 40.
            val progressValue = if (playedSOSframe == null) {
                0
            } else {
                // Scales the played frame's offset from the first frame by PROGRESSBAR_MAX_VAL
                // before dividing, so integer division keeps precision.
                val value = PROGRESSBAR_MAX_VAL * (playedSOSframe.sosFrameGlobalId - firstSOSFrame.sosFrameGlobalId)
                // Stored for onStopTrackingTouch, which converts a dragged position back into a
                // frame offset; it only updates when a played frame exists.
                mFrameCount = latestSOSframe.sosFrameGlobalId - firstSOSFrame.sosFrameGlobalId
                if (mFrameCount != 0) {
                    value / mFrameCount
                } else {
                    0
                }
            }
            mPlayProgressBar.progress = progressValue
        }
    }

    /**
     * Inflates the layout into this view and wires every control; all constructors call it, so the
     * child views exist before any other method looks them up.
     */
    private fun initUI() {
        inflate(context, R.layout.alert_player_normal, this)
        mPlayProgressBar.max = PROGRESSBAR_MAX_VAL
        mPlayProgressBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progresValue: Int, fromUser: Boolean) {}
            override fun onStartTrackingTouch(seekBar: SeekBar) {
                VeldaLiaLog.d("onStartTrackingTouch")
                mProgressBarIsManuallyMoving = true
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                VeldaLiaLog.d("onStopTrackingTouch")
                mProgressBarIsManuallyMoving = false
                // Maps the released position back to a frame offset from the first frame. With
                // mFrameCount 50 and progress 40, the request is 50 * 40 / 100 = 20.
                mListener?.onPlayFrameRequested(mFrameCount * mPlayProgressBar.progress / PROGRESSBAR_MAX_VAL)
            }
        })
        // Replay asks for frame offset 0, the start of the recording.
        findViewById<View>(R.id.replayTextView)!!.setOnClickListener {
            VeldaLiaLog.i("restart cliked")
            mListener?.onPlayFrameRequested(0)
        }
        findViewById<View>(R.id.liveTextView)!!.setOnClickListener {
            VeldaLiaLog.i("live clicked")
            mListener?.onPlayLiveRequested()
        }
        findViewById<View>(R.id.playPauseImageView)!!.setOnClickListener {
            VeldaLiaLog.i("play/pause clicked")
            mListener?.onPlayPauseRequested()
        }
    }

    private fun updateLiveButton() {
        // Green when the playing frame is the latest one, meaning playback is at the live edge;
        // azure otherwise, including when there are no frames.
        val jumpToLiveBtnTextColor: Int =
            if (mCurrentAlertStatus?.latestSOSFrame() != null &&
                mCurrentAlertStatus?.latestSOSFrame() == mCurrentAlertStatus?.playingSOSFrame()
            ) {
                R.color.green
            } else {
                R.color.azure
            }
        findViewById<View>(R.id.liveTextView)!!
            .setBackgroundColor(
                ContextCompat.getColor(
                    context,
                    jumpToLiveBtnTextColor
                )
            )
    }

    /**
     * Greys out and disables replay, play/pause and live and shows the no-audio notice when there
     * is no first frame; otherwise enables them in azure and hides the notice.
     */
    private fun updateNoAudioOverlay() {
        val replayImageView = findViewById<TextView>(R.id.replayTextView)!!
        val playPauseImageView = findViewById<ImageView>(R.id.playPauseImageView)!!
        val liveImageView = findViewById<TextView>(R.id.liveTextView)!!
        val noAudioOverlay = findViewById<TextView>(R.id.alert_receiver_no_audio)!!
        val hasAudio = mHasAudio
        if (!hasAudio) {
            replayImageView.setBackgroundResource(R.color.grey)
            replayImageView.isEnabled = false
            DrawableCompat.setTint(playPauseImageView.drawable, ContextCompat.getColor(context, R.color.grey))
            playPauseImageView.isEnabled = false
            liveImageView.setBackgroundResource(R.color.grey)
            liveImageView.isEnabled = false
            noAudioOverlay.visibility = View.VISIBLE
        } else {
            replayImageView.setBackgroundResource(R.color.azure)
            replayImageView.isEnabled = true
            DrawableCompat.setTint(playPauseImageView.drawable, ContextCompat.getColor(context, R.color.azure))
            playPauseImageView.isEnabled = true
            liveImageView.setBackgroundResource(R.color.azure)
            liveImageView.isEnabled = true
            noAudioOverlay.visibility = View.GONE
        }
    }

    /**
     * Audio counts as present as soon as the status has a first SOS frame.
     */
    private val mHasAudio: Boolean
        get() = mCurrentAlertStatus?.firstSOSFrame() != null


    /**
     * Chooses the pause icon while playing and the play icon otherwise, and replaces the drawable
     * on every call.
     */
    private fun updatePlayPauseButton() {

        if (mIsPlaying) {
            val drawableId = R.drawable.player_pause_2
            mPlayPauseButton.setImageDrawable(ContextCompat.getDrawable(context, drawableId))
        } else {
            val drawableId = R.drawable.player_play_2
            mPlayPauseButton.setImageDrawable(ContextCompat.getDrawable(context, drawableId))
        }

        val colorId = if (mHasAudio) {
            R.color.grey
        } else {
            R.color.azure
        }
        DrawableCompat.setTint(
            mPlayPauseButton.drawable,
            ContextCompat.getColor(context, colorId)
        )

    }

    /**
     * These views are looked up again on each access rather than cached.
     */
    private val mPlayProgressBar: SeekBar
        get() = findViewById<View>(R.id.sosPlayerProgressBar) as SeekBar
    private val mIsPlaying: Boolean
        get() = mCurrentAlertStatus?.isPlaying() ?: false
    private val mPlayPauseButton: ImageView
        get() = findViewById<View>(R.id.playPauseImageView) as ImageView

    /**
     * Returns the height at once if it is cached. Otherwise it waits for the next global layout
     * and then reports the measured height minus 20 dp. The listener removes itself so it fires
     * only once per call.
     */
    fun getFooterHeight(callback: (Int) -> Unit) {
        mFooterHeight?.let { height -> callback(height) } ?: run {
            viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    viewTreeObserver.removeOnGlobalLayoutListener(this)
                    mFooterHeight = measuredHeight - 20.dpToPx
                    callback(mFooterHeight!!)
                }
            })
        }
    }

    fun setDividerColor(colorId: Int) {
        // mutate lets the tint change only this divider's background, not other views that share
        // the same drawable state.
        findViewById<View>(R.id.player_divider_1)?.background?.mutate()?.let {
            it.setTint(colorId)
        }
        findViewById<View>(R.id.player_divider_2)?.background?.mutate()?.let {
            it.setTint(colorId)
        }
    }

    /**
     * A null status is stored but leaves the current display as it is.
     */
    fun updateStatus(status: AlertStatus?) {
        mCurrentAlertStatus = status
        status?.let {
            displayProgressBarInfo()
            updatePlayPauseButton()
            updateLiveButton()
            updateNoAudioOverlay()
            // Runs after the other updates, so for an inactive alert this grey overrides the live
            // button colors they set.
            if (!status.isActive) {
                findViewById<View>(R.id.liveTextView)!!.setBackgroundColor( ContextCompat.getColor(context,R.color.grey) )
            }
        }
    }

    interface Listener {
        fun onPlayPauseRequested()
        /**
         * startFrame is an offset from the first SOS frame, as computed from the seek bar or 0 for
         * replay.
         */
        fun onPlayFrameRequested(startFrame: Int)
        fun onPlayLiveRequested()
    }

    companion object {
        /**
         * The seek bar scale: progress runs from 0 to 100 whatever the number of frames.
         */
        private const val PROGRESSBAR_MAX_VAL = 100
    }
}
