/*
 * Holds one process-wide application Context and builds helpers on it: system service lookups,
 * network, night mode and locale checks, and a private map directory. It also converts between
 * Unix millisecond times and Windows 100-ns file times. setContext must run before any other
 * member here is useful. Until then, each read of context logs an error, and every context-based
 * member returns null or false. startMainActivity is a replaceable function property that returns
 * false until some code assigns it.
 */
package com.veldalia.utils

import android.annotation.TargetApi
import android.content.Context
import android.content.res.Configuration
import android.hardware.SensorManager
import android.location.LocationManager
import android.media.AudioManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.os.Vibrator
import android.os.VibratorManager
import android.telephony.TelephonyManager

import java.io.File
import java.util.Locale

object VeldaLiaAppContext {

	/**
	 * Written only by setContext. Passing null there puts every getter below back into the
	 * no-context state.
	 */
	private var g_Context: Context? = null

	/**
	 * Logs an error on each read while unset, so a missing setContext shows up in the log at every
	 * use.
	 */
	@JvmStatic
	val context: Context?
		@JvmName("contextOrNull")
		get() {
			if (g_Context == null) {
				VeldaLiaLog.e("getContext - Error : application context not defined")
			}

			return g_Context
		}

	/**
	 * Without the contextOrNull JVM name on the property getter, both would compile to
	 * getContext() and the JVM signatures would clash.
	 */
	@JvmStatic
	fun getContext(): Context? = context

	/**
	 * Each call replaces the previous context rather than keeping the first one.
	 */
	@JvmStatic
	@JvmName("setContext")
	fun setContext(context: Context?) {
		g_Context = context
		VeldaLiaLog.w("setContext - SetContext done : $context")
	}

	private const val USER_FIRST_ID = 101
	private const val USER_LAST_ID = 1879048191
	private const val GROUP_FIRST_ID = 1879048193
	private const val GROUP_LAST_ID = Integer.MAX_VALUE

	/**
	 * Starts the main activity with the given parameters
	 * Result is returned directly through boolean
	 */
	@JvmStatic
	var startMainActivity: (item: Map<String, Any>) -> Boolean = { _ ->
		false
	}

	// convert from Linux time (since 01/01/1970) to windows time (since 1601, and encoded at 100 ns nearest)
	// and double check time value coherence !
	private const val  EPOCH_DIFF = 116444736000000000L

	/**
	 * Treats linuxTime as milliseconds: 1 ms becomes 10000 units of 100 ns, then the epoch offset
	 * is added. For example, 5 becomes 50000 + EPOCH_DIFF.
	 */
	@JvmStatic
	fun convertTimeFromLinuxToWindows(linuxTime: Long): Long {
		var windowsTime = 0L   // we didn't set any time

		// 0 is kept as the "no time" marker on both sides instead of being mapped to EPOCH_DIFF.
		if (linuxTime != 0L) {
			windowsTime = linuxTime * 10000      // 100-nanosec
			windowsTime += EPOCH_DIFF            // 1970 to 1601
		}

		return windowsTime
	}

	@JvmStatic
	fun convertTimeFromWindowsToLinux(windowsTime: Long): Long {
		var linuxTime = 0L   // we didn't set any time
		if (windowsTime != 0L) {
			// Values from 0 up to and including EPOCH_DIFF fall before or on 1970; they are logged
			// and return 0.
			if (windowsTime in 0..EPOCH_DIFF) {
				VeldaLiaLog.e("convertTimeFromWindowsToLinux - Error : 0 < windowsTime < EPOCH_DIFF. It should not !!!")
			} else {
				linuxTime =
					(windowsTime - EPOCH_DIFF)          // 1970 to 1601
				// Integer division truncates, so EPOCH_DIFF + 19999 gives 1 ms and the
				// sub-millisecond part is lost.
				linuxTime /= 10000                      // 1 ms = 10000
			}
		}
		return linuxTime
	}

	/**
	 * Each read calls getSystemService again. The result is null when no context is set or the
	 * service is not of the expected type.
	 */
	@JvmStatic
	val audioManager: AudioManager?
		get() = context?.getSystemService(Context.AUDIO_SERVICE) as? AudioManager

	@JvmStatic
	val connectivityManager: ConnectivityManager?
		get() = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager

	@JvmStatic
	val locationManager: LocationManager?
		get() = context?.getSystemService(Context.LOCATION_SERVICE) as? LocationManager

	@JvmStatic
	val sensorManager: SensorManager?
		get() = context?.getSystemService(Context.SENSOR_SERVICE) as? SensorManager

	@JvmStatic
	val telephonyManager: TelephonyManager?
		get() = context?.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager

	@JvmStatic
	@TargetApi(Build.VERSION_CODES.M)
	fun hasNetworkConnectivity(): Boolean {
		// activeNetwork needs API 23, hence the TargetApi mark. No context or no active network
		// gives false.
		val activeNetwork = connectivityManager?.activeNetwork ?: return false
		val networkCapabilities = connectivityManager?.getNetworkCapabilities(activeNetwork) ?: return false
		// Only these four transports count; a network offering any other transport alone gives
		// false.
		return networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
				networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
				networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) ||
				networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)
	}

	@JvmStatic
	fun isDarkMode(): Boolean {
		// The mask keeps only the night bits of uiMode. An undefined night mode or a missing
		// context falls to false.
		return when(context?.resources?.configuration?.uiMode?.and(Configuration.UI_MODE_NIGHT_MASK)) {
			Configuration.UI_MODE_NIGHT_YES -> true
			Configuration.UI_MODE_NIGHT_NO -> false
			else -> false
		}
	}

	@JvmStatic
	fun userLanguage() : Byte {
		// Compares the default locale's language against each Language entry's code, ignoring
		// case, and returns the first match's byte; no match gives the LANGUAGE_UNKNOWN byte.
		val language = Locale.getDefault().language
		return Language.values().find { languageCode -> language.equals(languageCode.code, ignoreCase = true) }?.byte
			?: Language.LANGUAGE_UNKNOWN.byte
	}

	fun getFileForOSMDroid(fileName: String): File? {
		context?.let {
			// getDir creates the private "osmDroid" directory if it is absent; the returned File
			// itself is not created, only named.
			val pathDir = it.getDir("osmDroid", Context.MODE_PRIVATE)
			return File(pathDir, fileName)
		} ?: return null
	}

	fun getVibratorManager(): Vibrator? {
		// VibratorManager exists only from API 31; older devices use VIBRATOR_SERVICE directly.
		// Null while the application context is not set.
		return if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
			val vibratorManager = this.context?.getSystemService(Context.VIBRATOR_MANAGER_SERVICE) as? VibratorManager
			vibratorManager?.defaultVibrator
		} else {
			this.context?.getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator
		}
	}
}
