/*
 * Switches Firebase Crashlytics collection on or off according to
 * AppConfiguration.canStartCrashlytics, and forwards exceptions only after collection has been
 * enabled. startCrashlytics must run first; until it succeeds, logException drops every exception.
 */
package com.veldalia.utils

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.veldalia.settings.AppConfiguration

object VeldaLiaCrashlytics {

	/**
	 * Set only when collection is enabled, so a refused start leaves it false and a later call can
	 * try again.
	 */
	private var isStarted = false

	fun startCrashlytics() {
		if(isStarted) {
			VeldaLiaLog.i("startCrashlytics() -> already started")
		} else {
			if(AppConfiguration.canStartCrashlytics()) {
				VeldaLiaLog.i("startCrashlytics() -> setCrashlyticsCollectionEnabled(true)")
				FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true)
				isStarted = true
			} else {
				VeldaLiaLog.i("startCrashlytics() -> SDK : setCrashlyticsCollectionEnabled(false)")
				FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(false)
			}
		}
	}

	/**
	 * Gives Java callers a one-argument form, since the default parameter below has no JVM
	 * overloads.
	 */
	@JvmStatic
	fun logException(throwable: Throwable?) {
		logException(throwable, null)
	}

	/**
	 * See [com.google.firebase.crashlytics.FirebaseCrashlytics]
	 */
	fun logException(throwable: Throwable?, extraLog: String? = null) {

		if(throwable == null) {
			return
		}

		if(isStarted) {
			with(FirebaseCrashlytics.getInstance()) {
				// The extra text is logged before recordException so it goes with this report.
				extraLog?.let{ log(it) }
				recordException(throwable)
			}
		}
	}
}
