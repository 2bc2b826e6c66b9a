package fr.sytabex.app_elles.alerts

import android.os.VibrationEffect
import android.os.Vibrator

/**
 * Tells the wearer by a vibration that the SOS reached the phone, since the screen may not be
 * looked at.
 */
class AlertNotifier(private val vibrator: Vibrator) {
    fun alertSent() {
        vibrator.vibrate(VibrationEffect.createOneShot(500L, VibrationEffect.DEFAULT_AMPLITUDE))
    }
}
