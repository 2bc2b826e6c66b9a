/*
 * Plays app sounds and vibrations through one shared SoundPlayer, and can loop them using the
 * main-thread Handler. playSound runs its work on the main looper. When repeated, it holds a
 * partial wake lock, tells registered listeners, and schedules itself again after frequency
 * milliseconds. stopAllSounds cancels those pending repeats, stops the player unless the last
 * sound was the alert, notifies listeners and releases the lock. SoundType maps each kind of sound
 * to a raw resource, and ALERT_SOUND is resolved through the Ringtone chosen in settings.
 */
package com.veldalia.utils

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.PowerManager
import android.telephony.TelephonyManager

import com.veldalia.core.R
import com.veldalia.settings.VeldaLiaSettingsProxy
import com.veldalia.utils.SoundPlayer.Listener

object VeldaLiaSoundPlayer {

    /**
     * Only repeat callbacks are posted here, so removeCallbacksAndMessages(null) on it cancels
     * pending repeats without touching work posted through the separate Handlers in playSound and
     * stopAllSounds.
     */
    private val mainLooperHandler = Handler(Looper.getMainLooper())
    private val mListenerList = ArrayList<InfiniteSoundStartListener>()

    private val mSoundPlayer: SoundPlayer = SoundPlayer(VeldaLiaAppContext.getContext())
    /**
     * Set whenever playSound passes its sound check, even if playRawFile then skipped because
     * another sound was still playing.
     */
    private var lastPlayedSoundType: SoundType? = null

    /**
     * Created only for repeated playback and set back to null on release, so null means no lock is
     * held.
     */
    private var mWakeLock: PowerManager.WakeLock? = null

    fun registerListener(listener: InfiniteSoundStartListener) {
        mListenerList.add(listener)
    }

    fun deregisterListener(listener: InfiniteSoundStartListener?) {
        mListenerList.remove(listener)
    }

    private fun notifyInfiniteRingingStop() {
        for (listener in mListenerList) {
            // Each callback runs on its own new thread, so callbacks to different listeners may
            // run concurrently and in any order.
            val executeOnMainLooper = Thread { listener.onInfiniteSoundStopped() }
            executeOnMainLooper.start()
        }
    }

    private fun notifyIsInfiniteRinging() {
        for (listener in mListenerList) {
            val executeOnMainLooper = Thread { listener.onInfiniteSoundStarted() }
            executeOnMainLooper.start()
        }
    }

    private fun playRawFile(rawFileId: Int, volume: Int, listener: Listener?) {
        // A request made while a sound is playing is dropped, not queued, so a repeat tick that
        // fires before the previous play ends plays nothing that round.
        if (mSoundPlayer.isPlaying) {
            return
        }
        mSoundPlayer.playSound(rawFileId,  volume, listener)
    }

    /**
     * The main sound function
     *
     * @param soundType The sound type to play
     * @param wantedVolume The desired volume between 0 and 100
     * @param vibration The duration of vibration
     * @param repeated True if sound should be played in loop
     * @param frequency The time between 2 sound repetitions
     */
    fun playSound(
            soundType: SoundType, wantedVolume: Int, vibration: Int,
            repeated: Boolean, frequency: Int, listener: Listener? = null
    ) {
        // Running on the main thread keeps the wake lock, the handler queue and
        // lastPlayedSoundType on one thread.
        Handler(Looper.getMainLooper()).post {
            if (repeated) {
                // Only the first repeated call creates a lock, and later ticks reuse it. acquire()
                // has no timeout, so the lock is held until it is released below or in
                // stopAllSounds.
                if(mWakeLock == null) {
                    val context = VeldaLiaAppContext.getContext()
                    val pm = context?.getSystemService(Context.POWER_SERVICE) as? PowerManager
                    VeldaLiaLog.i("playSound - start acquiring wake lock in thread: " + Thread.currentThread().name);
                    mWakeLock = pm?.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Sentinel:VeldaLiaSoundPlayerWakeLock")

                    mWakeLock?.acquire()
                   VeldaLiaLog.i("playSound - end acquiring wake lock in thread: " + Thread.currentThread().name);
                }
            }

            VeldaLiaLog.d("playSound - $soundType volume: $wantedVolume repeated: $repeated")

            // The -1 resource of NO_SOUND never reaches the player, and a volume of 0 or less
            // skips audio while vibration still runs.
            if (soundType != SoundType.NO_SOUND && wantedVolume > 0) {
                playRawFile(soundType.getResSoundId(),  volumeLevel(wantedVolume), listener)
                lastPlayedSoundType = soundType
            }

            if (vibration != 0) {
                DeviceUtils.vibrate(vibration)
            }

            if (repeated) {
                notifyIsInfiniteRinging()
                // Clearing first keeps at most one pending repeat, even if a caller starts another
                // repeated sound while one is looping.
                mainLooperHandler.removeCallbacksAndMessages(null)
                // The scheduled call re-enters playSound, which posts again, so each tick follows
                // frequency ms plus one main-loop pass and notifies listeners again.
                mainLooperHandler.postDelayed({
                    VeldaLiaLog.d("Timer elapsed : ... keep ringing")
                    playSound(soundType, wantedVolume, vibration, true, frequency, listener)
                }, frequency.toLong())
            } else {
                mWakeLock?.release();
                mWakeLock = null
            }
        }
    }

    /**
     * Halves the volume while a call is active, for example 75 becomes 37 because 37.5 is
     * truncated. Without a context or phone permission the value is returned unchanged.
     */
    private fun volumeLevel(wantedVolume: Int): Int {
        // if wants sound and user already on the phone, then reduce sound to 50%
        var wantedVolume = wantedVolume
        val context = VeldaLiaAppContext.getContext()
        if (context != null
                && PermissionUtils.isPhonePermissionGranted(context)
        ) {
            val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            val phoneState = telephonyManager.callState
            val isOnCall = phoneState != TelephonyManager.CALL_STATE_IDLE
            if (isOnCall) {
                // on call
                wantedVolume = (wantedVolume * .5).toInt()
            }
        }
        return wantedVolume
    }

    fun stopAllSounds() {
        Handler(Looper.getMainLooper()).post {
            VeldaLiaLog.i("stopAllSounds : Stop ringing")

            mainLooperHandler.removeCallbacksAndMessages(null)

            // the alert sound keeps playing until it finishes by itself
            if (lastPlayedSoundType!= SoundType.ALERT_SOUND) {
                mSoundPlayer.stop()
            }
            notifyInfiniteRingingStop()

            mWakeLock?.release();
            mWakeLock = null
        }
    }

    fun txOnSound(listener: Listener) {
        VeldaLiaLog.d("txOnSound : ring once")
        // The volume of 100 is still halved during a call, and the frequency of 0 is unused
        // because the sound is not repeated.
        playSound(SoundType.TX_ON_SOUND, 100, 0, false, 0, listener)
    }

    fun txOffSound(listener: Listener) {
        VeldaLiaLog.d("txOffSound : ring once")
        playSound(SoundType.TX_OFF_SOUND, 100, 0, false, 0, listener)
    }

    val prefVolume: Int
        get() = VeldaLiaSettingsProxy.audioLevel().toInt()

    enum class Ringtone(val ringtoneId: Int, val resId: Int) {
        DEFAULT_WARY_ME(0, R.raw.alert),
        DEFAULT_RING(1, R.raw.alarm_ring),
        DEFAULT_ALERT(2, R.raw.alert_alarm),
        DEFAULT(100, R.raw.alert);

        companion object {
            fun fromRingtoneId(ringtoneId: Int): Ringtone {
                // Unknown ids fall back to DEFAULT, which uses the same resource as
                // DEFAULT_WARY_ME.
                return values().firstOrNull { it.ringtoneId == ringtoneId } ?: DEFAULT
            }
        }
    }

    enum class SoundType {
        NO_SOUND,
        ALERT_SOUND,
        ACTION_SOUND,
        APP_ELLES_ALERT_SOUND,
        PRE_ALERT_IMMOBILITY_SOUND,
        RECEIVER_CONNECTION_SOUND,
        TX_ON_SOUND,
        TX_OFF_SOUND,
        CONNECTION_LOST_SOUND,
        PRE_ALERT_VERTICALITY_LOSS_SOUND,
        PANIC_BUTTON_LOSS_SOUND,
        PRE_ALERT_DEFAULT,
        PRE_ALERT_NETWORK_LOSS_SOUND,
        AUTOMATIC_ALERT_SOUND,
        DEFAULT;

        companion object {
            fun fromSoundId(soundId: Int): SoundType {
                // Only ids 0 to 2 are mapped. Any other id becomes DEFAULT, which getResSoundId
                // plays as R.raw.alert.
                return when (soundId) {
                    0 -> NO_SOUND
                    1 -> ALERT_SOUND
                    2 -> ACTION_SOUND
                    else -> DEFAULT
                }
            }
        }

        fun getResSoundId(): Int {
            return when (this) {
                NO_SOUND -> -1
                // The ringtone is read from settings on every call, so a change applies to the
                // next play, including the next repeat tick.
                ALERT_SOUND -> Ringtone.fromRingtoneId(VeldaLiaSettingsProxy.audioRingtone().toInt()).resId
                ACTION_SOUND -> R.raw.action
                APP_ELLES_ALERT_SOUND -> R.raw.alert
                PRE_ALERT_IMMOBILITY_SOUND -> R.raw.pre_alert_immobility
                RECEIVER_CONNECTION_SOUND -> R.raw.receiver_connection
                TX_ON_SOUND -> R.raw.tx_on
                TX_OFF_SOUND -> R.raw.tx_off
                CONNECTION_LOST_SOUND -> R.raw.connection_lost_sound
                PRE_ALERT_VERTICALITY_LOSS_SOUND -> R.raw.pre_alert_verticality
                PANIC_BUTTON_LOSS_SOUND -> R.raw.panic_button_lost
                PRE_ALERT_DEFAULT -> R.raw.pre_alert_2700ms
                PRE_ALERT_NETWORK_LOSS_SOUND -> R.raw.pre_alert_network
                AUTOMATIC_ALERT_SOUND -> R.raw.alarm_ring
                else -> R.raw.alert
            }
        }
    }

    /**
     * Receives the notifications sent on new threads. onInfiniteSoundStarted fires on every repeat
     * tick rather than once, and onInfiniteSoundStopped fires on each stopAllSounds call.
     */
    interface  InfiniteSoundStartListener {

        fun onInfiniteSoundStarted()

        fun onInfiniteSoundStopped()
    }
}
