/*
 * Provides the legal screen's fixed list of documents, which is built once when the view model is
 * created, along with the injected analytics service.
 */
package fr.sytabex.settings.ui.legal

import analytics.AnalyticsEvents as AnalyticsService
import androidx.lifecycle.ViewModel
import dagger.hilt.android.lifecycle.HiltViewModel
import fr.sytabex.settings.R
import app.preference.Preference
import javax.inject.Inject

@HiltViewModel
class LegalViewModel @Inject constructor(
    val analyticsService: AnalyticsService,
) : ViewModel() {

    val documents: List<Preference>

    init {
        // Order here is the order of the list; the licences entry has no url resource, unlike the
        // other two.
        documents = listOf(
            Preference("terms_of_service", title = R.string.title_terms_of_service, url = R.string.url_terms_of_service),
            Preference("privacy", title = R.string.title_privacy, url = R.string.url_privacy),
            Preference("licences", title = R.string.title_licences),
        )
    }
}
