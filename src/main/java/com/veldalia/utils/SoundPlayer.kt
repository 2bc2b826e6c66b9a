/*
 * Plays one raw sound resource at a time through a single reused MediaPlayer on the alarm stream,
 * raising that stream's volume for the sound and asking for audio focus. playSound resets the
 * player, loads and synchronously prepares the resource, requests focus (with an AudioFocusRequest
 * on API 26 and later, with this object as listener before that), sets the volume and starts
 * playback. stop(), whether called directly, on completion or from release(), resets the player,
 * restores the saved volume, abandons focus, and calls then clears the one-shot Listener.
 * setVolume and resetVolume share mPreviousVolume and mVolumeRaised so the restored level is the
 * one from before the first raise. The player must not be used after release().
 */
package com.veldalia.utils

import alerts.AlertNotifier
import app.compat.api.NotificationHelper

import android.content.Context
import android.content.res.AssetFileDescriptor
import android.media.AudioAttributes
import android.media.AudioFocusRequest
import android.media.AudioManager
import android.media.MediaPlayer
import android.os.Build

class SoundPlayer(context: Context?) : MediaPlayer.OnCompletionListener, AudioManager.OnAudioFocusChangeListener {

    /**
     * One-shot callback that stop() calls and then clears; playSound overwrites any pending
     * listener without calling it.
     */
    interface Listener {
        fun onComplete()
    }

    private val mContext: Context? = context
    /**
     * The cast is to a non-null type, so constructing with a null context fails here.
     */
    private val mAudioManager: AudioManager = context?.getSystemService(Context.AUDIO_SERVICE) as AudioManager
    private var mSoundPlayerListener: Listener? = null
    /**
     * Alarm usage shared by the player and the API 26+ focus request, so both report the same
     * usage.
     */
    private val mAudioAttributes: AudioAttributes = AudioAttributes.Builder()
        .setUsage(AudioAttributes.USAGE_ALARM)
        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
        .build()
    /**
     * Rebuilt on each play on API 26+; stop() needs this same object to abandon focus, and it
     * stays null on older APIs, where the listener identifies the request.
     */
    private var mAudioFocusRequest: AudioFocusRequest? = null
    private val mMediaPlayer: MediaPlayer = MediaPlayer().apply {
        setAudioAttributes(mAudioAttributes)
        setOnCompletionListener(this@SoundPlayer)
    }
    private val mStreamType: Int = AudioManager.STREAM_ALARM
    /**
     * Holds the construction-time volume until setVolume first overwrites it.
     */
    private var mPreviousVolume = mAudioManager.getStreamVolume(mStreamType)
    private var mVolumeRaised = false

    /**
     * Runs on every stop(), even if nothing was raised, writing mPreviousVolume back; flag 0 shows
     * no volume UI.
     */
    private fun resetVolume() {
        mAudioManager.setStreamVolume(mStreamType, mPreviousVolume, 0)
        mVolumeRaised = false
        VeldaLiaLog.d("SoundPlayer.resetVolume() : $mPreviousVolume")
    }

    private fun setVolume(volumePercent: Int) {
        // Saved only while the volume is not already raised, so that stop() restores the level
        // from just before the sounds, not the one from construction.
        if (!mVolumeRaised) mPreviousVolume = mAudioManager.getStreamVolume(mStreamType)
        mVolumeRaised = true
        val max = mAudioManager.getStreamMaxVolume(mStreamType)
        // A percentage of the stream maximum, truncated: with max 7 and volumePercent 50, 7 * 50 /
        // 100.0f = 3.5, set as 3.
        val newVolume = max * volumePercent / 100.0f
        mAudioManager.setStreamVolume(mStreamType, newVolume.toInt(), 0)
        VeldaLiaLog.d("SoundPlayer.setVolume() : $newVolume")
    }

    val isPlaying: Boolean
        get() = mMediaPlayer.isPlaying

    /**
     * Focus changes are only reported with a readable label; playback is neither paused nor ducked
     * here.
     */
    override fun onAudioFocusChange(focusChange: Int) {
        val label: String = when (focusChange) {
            AudioManager.AUDIOFOCUS_NONE -> "none"
            AudioManager.AUDIOFOCUS_GAIN -> "GAIN"
            AudioManager.AUDIOFOCUS_GAIN_TRANSIENT -> "GAIN_TRANSIENT"
            AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK -> "GAIN_TRANSIENT_MAY_DUCK"
            AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE -> "GAIN_TRANSIENT_EXCLUSIVE"
            AudioManager.AUDIOFOCUS_LOSS -> "LOSS"
            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT -> "LOSS_TRANSIENT"
            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK -> "LOSS_TRANSIENT_CAN_DUCK"
            else -> "[invalid focus change" + focusChange + "]"
        }
        AlertNotifier.alert("SoundPlayer.onAudioFocusChange: ", label)
    }

    /**
     * The natural end goes through stop(), so volume and focus are restored just as for a manual
     * stop.
     */
    override fun onCompletion(mp: MediaPlayer) {
        VeldaLiaLog.d("SoundPlayer.onCompletion()")
        stop()
        mSoundPlayerListener?.onComplete()
        mSoundPlayerListener = null
    }

    fun playSound(soundResId: Int) {
        // Uses VeldaLiaSoundPlayer.prefVolume as the percentage, with no listener.
        playSound(soundResId, VeldaLiaSoundPlayer.prefVolume, null)
    }

    fun playSound(soundResId: Int, volume: Int, listener: Listener? = null) {
        VeldaLiaLog.d("SoundPlayer.playSound($soundResId)")
        VeldaLiaLog.i("playSound asked from thread: " + Thread.currentThread().name)
        // Listener on end
        mSoundPlayerListener = listener
        // Play the sound
        try {
            mMediaPlayer.apply {
                // Returns the reused player to idle so setDataSource is allowed even if a sound
                // was loaded or playing.
                reset()
                // With a null context no source is set, so prepare() throws and the catch below
                // logs it.
                mContext?.let {
                    val assetFileDescriptor : AssetFileDescriptor? = it.resources.openRawResourceFd(soundResId)
                    // Offset and length select the resource inside the packaged file; the
                    // descriptor is closed once setDataSource returns.
                    setDataSource(assetFileDescriptor?.fileDescriptor, assetFileDescriptor!!.startOffset, assetFileDescriptor.length)
                    assetFileDescriptor.close()
                }
                // Synchronous: blocks the calling thread until the sound is ready, which is why
                // the thread name is logged.
                prepare()
                val res : Int = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    NotificationHelper.noOp()
                    mAudioFocusRequest =
                        AudioFocusHelper.createAudioFocusBuilder()
                            .setAudioAttributes(mAudioAttributes)
                            .let { AudioNotificationHelper.disableDelayedFocusGain(it) }
                            .setOnAudioFocusChangeListener(this@SoundPlayer)
                            .build()
                    mAudioManager.requestAudioFocus(mAudioFocusRequest!!)
                } else {
                    mAudioManager.requestAudioFocus(
                        this@SoundPlayer,
                        mStreamType,
                        AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK
                    )
                }
                // The focus result is only logged; volume and playback go ahead even when the
                // request fails.
                when (res) {
                    AudioManager.AUDIOFOCUS_REQUEST_FAILED -> VeldaLiaLog.d("SoundPlayer.playSound() - result : AUDIOFOCUS_REQUEST_FAILED")
                    AudioManager.AUDIOFOCUS_REQUEST_GRANTED -> VeldaLiaLog.d("SoundPlayer.playSound() - result : AUDIOFOCUS_REQUEST_GRANTED")
                    else -> VeldaLiaLog.d("SoundPlayer.playSound() - unknown result : $res")
                }
                // Set the system volume
                setVolume(volume)
                // Play sound
                start()
            }
        } catch (e: Exception) {
            // A failure in loading, preparing, focus or start is logged and swallowed, so the
            // caller gets no signal.
            VeldaLiaLog.e("SoundPlayer.playSound() Error - ${e.message}", e)
        }
    }

    fun release() {
        VeldaLiaLog.d("SoundPlayer.release()")
        // Stops first so volume and focus are restored before the player is freed.
        stop()
        mMediaPlayer.release()
    }

    fun stop() {
        VeldaLiaLog.d("SoundPlayer.stop()")
        // MediaPlayer.stop() is only valid in playing-related states, while reset() works from any
        // state and returns the player to idle.
        if (mMediaPlayer.isPlaying) mMediaPlayer.stop()
        mMediaPlayer.reset()
        resetVolume()
        // Abandon Audio focus
        val res: Int? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Null if no request was built on API 26+, which skips the logging below.
            mAudioFocusRequest?.let { mAudioManager.abandonAudioFocusRequest(it) }
        } else {
            mAudioManager.abandonAudioFocus(this)
        }
        if (res != null) {
            if (res == AudioManager.AUDIOFOCUS_REQUEST_FAILED) {
                VeldaLiaLog.d("SoundPlayer.stop() - abandonAudioFocus result : AUDIOFOCUS_REQUEST_FAILED")
            } else if (res == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                VeldaLiaLog.d("SoundPlayer.stop() - abandonAudioFocus result : AUDIOFOCUS_REQUEST_GRANTED")
            }
        }
        // Fires on every stop, including those made by onCompletion and release().
        mSoundPlayerListener?.onComplete()
        mSoundPlayerListener = null
    }
}
