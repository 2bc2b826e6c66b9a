/*
 * Answers device questions from Build fields and system services, and drives vibration. Detection
 * methods match substrings of Build.MANUFACTURER and Build.MODEL. Both vibration methods do
 * nothing when AppConfiguration disables vibration, and they use VibrationEffect on Android O and
 * later. vibrate goes through the context's Vibrator service, while vibrateWithPattern and
 * cancelVibration go through VeldaLiaAppContext.getVibratorManager.
 */
package com.veldalia.utils

import app.compat.api.VibrationAndAutofillHelper
import android.app.UiModeManager
import android.content.Context
import android.content.res.Configuration
import android.media.AudioAttributes
import android.os.BatteryManager
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import com.veldalia.settings.AppConfiguration

object DeviceUtils {

    private const val MANUFACTURER_SAMSUNG = "samsung"
    private const val MANUFACTURER_CROSSCALL = "CrossCall"
    private const val MANUFACTURER_SOYES = "SOYES"
    private const val MANUFACTURER_AMLOGIC = "Amlogic"
    private const val MANUFACTURER_ISAFE = "isafe"
    private const val MANUFACTURER_WALLPAD = "ZDMID"
    private const val MODEL_WALLPAD = "APPC"
    private const val MANUFACTURER_WINDOWS11 = "Microsoft Corporation"
    private const val MODEL_WINDOWS11 = "Subsystem for Android(TM)"

    /**
     * Entries are matched by case-sensitive substring, so "samsung" matches any manufacturer
     * string containing it, but "Samsung" would not.
     */
    private val hardwareSosButtonDevices = listOf(MANUFACTURER_CROSSCALL, MANUFACTURER_ISAFE, MANUFACTURER_SOYES, MANUFACTURER_SAMSUNG)

    private const val START = 0
    private const val DELAY = 0L
    private const val SLEEP = 1000L

    @JvmStatic
    fun getBatteryLevel(): Int {
        // BATTERY_PROPERTY_CAPACITY reports remaining charge as an integer percentage.
        val bm = VeldaLiaAppContext.getContext()?.getSystemService(Context.BATTERY_SERVICE) as BatteryManager
        return bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY)
    }

    private fun isAmlogic() = Build.MANUFACTURER == MANUFACTURER_AMLOGIC

    @JvmStatic
    fun vibrate(timeInMs: Int) {
        if (AppConfiguration.isVibrationEnabled()) {
            // The as? cast yields null when the context or service is missing, and the ?. calls
            // below then do nothing.
            val vibrator = VeldaLiaAppContext.getContext()?.getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator
            val vibrationAttributes = AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION).build()
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrator?.vibrate(VibrationAndAutofillHelper.createOneShotEffect(timeInMs.toLong()), vibrationAttributes)
            } else {
                vibrator?.vibrate(timeInMs.toLong(), vibrationAttributes)
            }
        }
    }

    fun cancelVibration() {
        VeldaLiaAppContext.getVibratorManager()?.cancel()
    }

    /**
     * Always false below Android N; otherwise true when the manufacturer contains any listed name.
     */
    fun hasHardwareSosButton() = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) hardwareSosButtonDevices.firstOrNull { Build.MANUFACTURER.contains(it) } != null else false

    fun isAndroidTv(context: Context): Boolean {
        // An Amlogic manufacturer counts as a TV without asking UiModeManager.
        if (isAmlogic()) {
            return true
        }
        val uiModeManager = context.getSystemService(Context.UI_MODE_SERVICE) as? UiModeManager
        return uiModeManager?.currentModeType == Configuration.UI_MODE_TYPE_TELEVISION
    }

    /**
     * The manufacturer and model substrings must both match; isWindows11 follows the same rule.
     */
    fun isWallPad(): Boolean {
        val isManufacturerMatching = Build.MANUFACTURER.contains(MANUFACTURER_WALLPAD)
        val isModelMatching = Build.MODEL.contains(MODEL_WALLPAD)
        return isManufacturerMatching && isModelMatching
    }

    fun isWindows11(): Boolean {
        val isManufacturerMatching = Build.MANUFACTURER.contains(MANUFACTURER_WINDOWS11)
        val isModelMatching = Build.MODEL.contains(MODEL_WINDOWS11)
        return isManufacturerMatching && isModelMatching
    }

    const val DEFAULT_VIBRATION_DURATION = 500
    @JvmStatic
    val VIBRATION_DURATION = 1000

    /**
     * The default timings {0, 500, 1000} mean no delay, vibrate 500 ms, then pause 1000 ms. A
     * repeat index of -1 plays the pattern once.
     */
    fun vibrateWithPattern(vibrationPattern : LongArray = longArrayOf(START.toLong(), DEFAULT_VIBRATION_DURATION.toLong(), (DEFAULT_VIBRATION_DURATION * 2).toLong())) {
        if (AppConfiguration.isVibrationEnabled()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                VeldaLiaAppContext.getVibratorManager()?.vibrate(VibrationEffect.createWaveform(vibrationPattern, -1))
            } else {
                VeldaLiaAppContext.getVibratorManager()?.vibrate(vibrationPattern, -1)
            }
        }
    }
}
