/*
 * Shows a list of social link preferences. On a click it matches the preference key to a platform,
 * records that platform's analytics event and passes the link's URL to the external content
 * callback. SocialPreferencesScreen only forwards to PreferenceList with a fixed description
 * string.
 */
package app.social

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.hilt.navigation.compose.hiltViewModel
import app.preference.Preference
import app.preferences.ui.PreferenceList
import callbacks.ValueCallback
import fr.sytabex.settings.R
import fr.sytabex.settings.ui.sociallinks.SocialViewModel

@Composable
fun SocialPreferencesScreen(modifier: Modifier = Modifier, preferences: List<Preference>, onPreferenceClick: (Preference) -> Unit, onBack: () -> Unit) {
    PreferenceList(modifier, preferences, R.string.socialLinksDescription, onPreferenceClick, onBack)
}

@Composable
fun SocialLinksScreen(modifier: Modifier = Modifier, externalContentService: ValueCallback, model: SocialViewModel = hiltViewModel(), onBack: () -> Unit) {
    SocialPreferencesScreen(
        modifier = modifier,
        preferences = model.socialLinks,
        onPreferenceClick = { preference ->
            when (preference.key) {
                // A key must equal the lowercase enum name, for example "facebook". Any other key
                // matches no branch, so the click does nothing.
                SocialPlatform.FACEBOOK.name.lowercase() -> {
                    model.analyticsService.trackFacebookLinkOpened()
                    // If url is null, the analytics event is still recorded but the callback is
                    // not called.
                    preference.url?.let { externalContentService.onCode(it) }
                }
                SocialPlatform.INSTAGRAM.name.lowercase() -> {
                    model.analyticsService.trackInstagramLinkOpened()
                    preference.url?.let { externalContentService.onCode(it) }
                }
                SocialPlatform.TWITTER.name.lowercase() -> {
                    model.analyticsService.trackTwitterLinkOpened()
                    preference.url?.let { externalContentService.onCode(it) }
                }
            }
        },
        onBack = onBack
    )
}
