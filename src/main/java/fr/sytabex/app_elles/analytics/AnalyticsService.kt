package fr.sytabex.app_elles.analytics

import tracking.ScreenView

/**
 * The watch app's analytics.
 */
interface AnalyticsService {
    fun trackScreen(screenClass: String, screenView: ScreenView)
}
