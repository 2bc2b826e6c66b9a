package fr.sytabex.app_elles.analytics

import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics
import data.Settings
import tracking.ScreenView

/**
 * Sends screen views to Firebase Analytics, only while the user allows Google Analytics in the
 * data collection settings that the phone publishes.
 */
class FirebaseAnalyticsService(
    private val analytics: Lazy<FirebaseAnalytics>,
    private val settings: Settings
) : AnalyticsService {

    override fun trackScreen(screenClass: String, screenView: ScreenView) {
        if (!settings.isCollectionEnabled(TOOL_GOOGLE_ANALYTICS)) return
        analytics.value.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, Bundle().apply {
            putString(FirebaseAnalytics.Param.SCREEN_NAME, screenView.name)
            putString(FirebaseAnalytics.Param.SCREEN_CLASS, screenClass)
        })
    }

    companion object {
        /** The tool's name as the phone writes it (DataCollectionToolType.GOOGLE_ANALYTICS). */
        const val TOOL_GOOGLE_ANALYTICS = "GOOGLE_ANALYTICS"
    }
}
