package externalcontent

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.hilt.navigation.compose.hiltViewModel
import app.preferences.ui.PreferenceList
import callbacks.ValueCallback
import fr.sytabex.settings.R
import fr.sytabex.settings.ui.legal.LegalViewModel

/**
 * The legal documents of the settings: a document with a link opens it through [service], one
 * without (the licences) asks for its route through [onRouteRequested].
 */
@Composable
fun ExternalContentSheet(
    modifier: Modifier = Modifier,
    service: ValueCallback,
    model: LegalViewModel = hiltViewModel(),
    onDismiss: () -> Unit,
    onRouteRequested: (String) -> Unit,
) {
    PreferenceList(
        modifier = modifier,
        preferences = model.documents,
        title = R.string.settings_section_legal,
        onPreferenceClick = { document ->
            when (document.key) {
                "terms_of_service" -> model.analyticsService.trackTermsOfServiceOpened()
                "privacy" -> model.analyticsService.trackPrivacyPolicyLinkOpened()
            }
            document.url?.let(service::onCode) ?: onRouteRequested(document.key)
        },
        onBack = onDismiss,
    )
}
