/*
 * Holds a fixed list of three social link preferences, each pairing a plain string key with a
 * title string resource and a URL string resource.
 */
package fr.sytabex.settings.ui.sociallinks

import analytics.AnalyticsEvents
import androidx.lifecycle.ViewModel
import app.preference.Preference
import fr.sytabex.settings.R

class SocialViewModel(
    val analyticsService: AnalyticsEvents,
) : ViewModel() {
    /**
     * Created once when the view model is constructed and never replaced, since it is a read-only
     * val holding a List.
     */
    val socialLinks : List<Preference> = listOf(
        Preference(
            key = "facebook",
            title = R.string.social_facebook,
            url = R.string.social_facebook_url,
        ),
        Preference(
            key = "instagram",
            title = R.string.social_instagram,
            url = R.string.social_instagram_url,
        ),
        Preference(
            key = "twitter",
            title = R.string.social_twitter,
            url = R.string.social_twitter_url,
        ),
    )
}
