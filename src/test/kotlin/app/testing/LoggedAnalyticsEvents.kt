package app.testing

import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.Resetter

/**
 * Robolectric's view of FirebaseAnalytics.logEvent, where the app graph's analytics (FirebaseAnalyticsEvents) send
 * each event: a test naming this shadow in its @Config reads the names of the events logged during it. The measurement
 * library is not run.
 */
@Implements(FirebaseAnalytics::class)
class LoggedAnalyticsEvents {
    @Implementation
    fun logEvent(name: String, parameters: Bundle?) {
        names += name
    }

    companion object {
        val names = mutableListOf<String>()

        @Resetter
        @JvmStatic
        fun reset() = names.clear()
    }
}
