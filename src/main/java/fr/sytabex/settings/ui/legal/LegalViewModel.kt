package fr.sytabex.settings.ui.legal

import analytics.AnalyticsService
import androidx.lifecycle.ViewModel
import dagger.hilt.android.lifecycle.HiltViewModel
import fr.sytabex.settings.R
import app.preference.Preference
import javax.inject.Inject

@HiltViewModel
class LegalViewModel @Inject constructor(
    private val analyticsService: AnalyticsService,
) : ViewModel() {

    val documents: List<Preference>

    init {
        // The list is built once per ViewModel instance, in this order. "licences" has no URL
        // resource, unlike the other two entries.
        documents = listOf(
            Preference("terms_of_service", titleRes = R.string.title_terms_of_service, urlRes = R.string.url_terms_of_service),
            Preference("privacy", titleRes = R.string.title_privacy, urlRes = R.string.url_privacy),
            Preference("licences", titleRes = R.string.title_licences),
        )
    }
}
