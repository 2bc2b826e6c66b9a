/*
 * Renders the privacy settings list and turns clicks on its entries into actions. PrivacyScreen
 * takes the visible preferences from a Hilt-provided view model and passes them to PrivacyContent,
 * which only draws them. Clicks are dispatched by preference key.
 */
package app.privacy.ui

import androidx.compose.runtime.Composable
import callbacks.ValueCallback
import androidx.compose.ui.Modifier
import androidx.hilt.navigation.compose.hiltViewModel
import app.preference.Preference
import app.preferences.ui.PreferenceList
import fr.sytabex.settings.ui.privacy.PrivacyViewModel

@Composable
fun PrivacyContent(
    modifier: Modifier = Modifier,
    preferences: List<Preference>,
    onPreferenceClick: (Preference) -> Unit,
    onBack: () -> Unit
) {
    PreferenceList(
        modifier = modifier,
        preferences = preferences,
        title = R.string.title_privacy_settings,
        onPreferenceClick = onPreferenceClick,
        onBack = onBack
    )
}

@Composable
fun PrivacyScreen(
    modifier: Modifier = Modifier,
    externalContentService: ValueCallback,
    model: PrivacyViewModel = hiltViewModel(),
    onBack: () -> Unit,
    onOpenRoute: (String) -> Unit
) {
    PrivacyContent(
        modifier = modifier,
        preferences = model.visibleItems,
        onPreferenceClick = { preference ->
            when (preference.key) {
                // Matches the key "privacy"; keys outside the three sections do nothing.
                PrivacySection.PRIVACY.name.lowercase() -> {
                    model.analyticsService.trackPrivacyPolicyLinkOpened()
                    // A privacy entry without a URL is still tracked but opens nothing.
                    preference.url?.let(externalContentService::onCode)
                }

                PrivacySection.AUTHENTICATION.name.lowercase() -> {
                    // When authentication is disabled the click is ignored, unlike data sharing,
                    // which always opens its route.
                    if (model.authenticationEnabled)
                        onOpenRoute(preference.key)
                }

                PrivacySection.DATA_SHARING.name.lowercase() -> onOpenRoute(preference.key)
            }
        },
        onBack = onBack
    )
}
