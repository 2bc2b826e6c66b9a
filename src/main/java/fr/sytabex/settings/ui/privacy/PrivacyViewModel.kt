/*
 * Decides which privacy entries the screen shows. It checks biometric availability once at
 * construction and filters a fixed three-entry list against the result.
 */
package fr.sytabex.settings.ui.privacy

import analytics.AnalyticsEvents
import androidx.lifecycle.ViewModel
import authentication.BiometricAvailabilityCheck
import app.preference.Preference

class PrivacyViewModel(
    val analyticsService: AnalyticsEvents,
    biometricAvailabilityCheck: BiometricAvailabilityCheck,
) : ViewModel() {
    /**
     * Both an exception from the check and a null result become false, so the authentication entry
     * is hidden instead of construction failing. The check runs only here, so later changes in
     * availability are not reflected.
     */
    val authenticationEnabled = runCatching { biometricAvailabilityCheck.execute(null) }.getOrNull() ?: false

    // The authentication entry is only listed when biometric authentication is available
    val visibleItems =
        listOf(
            Preference(
                "privacy",
                title = R.string.privacy,
                url = R.string.title_privacy,
            ),
            Preference(
                "authentication",
                title = R.string.authentication,
            ),
            Preference(
                "data_sharing",
                title = R.string.privacy_data_sharing_header,
            ),
        ).filter { item -> item.key != "authentication" || authenticationEnabled }
}
