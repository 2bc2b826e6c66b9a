package fr.sytabex.settings.ui.sociallinks

import analytics.AnalyticsEvents
import androidx.lifecycle.ViewModel
import app.preference.Preference
import fr.sytabex.settings.R

internal class SocialViewModel(
    private val analyticsService: AnalyticsEvents,
) : ViewModel() {
    /**
     * Fixed, ordered list of links; each id pairs a title string resource with a URL string
     * resource.
     */
    val socialLinks : List<Preference> = listOf(
        Preference(
            id = "facebook",
            titleStringId = R.string.social_facebook,
            urlStringId = R.string.social_facebook_url,
        ),
        Preference(
            id = "instagram",
            titleStringId = R.string.social_instagram,
            urlStringId = R.string.social_instagram_url,
        ),
        Preference(
            id = "twitter",
            titleStringId = R.string.social_twitter,
            urlStringId = R.string.social_twitter_url,
        ),
    )
}
