/*
 * Draws the main settings screen and handles preference clicks. SettingsContent builds a scaffold
 * with a toolbar above a spaced lazy column, and PreferenceListBuilder fills that column.
 * SettingsScreen passes in the view model's sections and handles each clicked key in one of three
 * ways: it navigates through onOpenRoute, it records an analytics event and hands a URL to the
 * external-content callback, or it logs the key as unknown.
 */
package settings.main

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import androidx.hilt.navigation.compose.hiltViewModel
import callbacks.ValueCallback
import app.preference.Preference
import app.preference.PreferenceCategory
import app.ui.common.ToolbarFromResource
import fr.sytabex.R
import fr.sytabex.settings.ui.main.SettingsMainViewModel
import app.logging.Logging as Logger

@Composable
fun SettingsContent(
    modifier: Modifier = Modifier,
    preferencesCategories: List<PreferenceCategory>,
    onPreferenceClick: (Preference) -> Unit,
    onBack: () -> Unit
) {
    // The scaffold's inner padding goes onto the column so that the list does not run under the
    // top bar.
    Scaffold(
        modifier = modifier,
        topBar = { ToolbarFromResource(R.string.pref_menu_settings, onBack) }
    ) { paddingValues ->
        LazyColumn(
            modifier = Modifier.padding(paddingValues),
            verticalArrangement = Arrangement.spacedBy(dimensionResource(R.dimen.s_card_spacing)),
            content = PreferenceListBuilder(preferencesCategories, onPreferenceClick)
        )
    }
}

/**
 * model defaults to the Hilt-provided view model, and a caller can pass another instance in its
 * place.
 */
@Composable
fun SettingsScreen(modifier: Modifier = Modifier, externalContentService: ValueCallback, model: SettingsMainViewModel = hiltViewModel(), onOpenRoute: (String) -> Unit, onBack: () -> Unit)
{
    SettingsContent(
        preferencesCategories = model.sections,
        onPreferenceClick = { preference ->
            val key = preference.key

            if (key == "account" || key == "guardians" || key == "sector" || key == "history"
                || key == "pairing" || key == "trigger_mode" || key == "widgets"
                || key == "social" || key == "privacy" || key == "support" || key == "legal") {
                // These keys serve directly as route names, so "privacy" opens route "privacy".
                // The return skips the analytics calls and the key dispatch below.
                onOpenRoute(key)
                return@SettingsContent
            }

            val externalContentUrl = preference.url
            val analyticsService = model.analyticsService

            when (key) {
                "rate" -> {
                    analyticsService.trackRateLinkOpened()

                    // rate, guide and team open a link only when the preference carries a url.
                    // When url is null the analytics event is still recorded and nothing opens.
                    if (externalContentUrl != null) {
                        externalContentService.onCode(externalContentUrl)
                    }
                }
                "share" -> {
                    analyticsService.trackAppLinkShared()
                    // share is the only key that both records an event and navigates, and it uses
                    // "share" as its route.
                    onOpenRoute(key)
                }
                "guide" -> {
                    analyticsService.trackUserGuideLinkOpened()

                    if (externalContentUrl != null) {
                        externalContentService.onCode(externalContentUrl)
                    }
                }
                "team" -> {
                    analyticsService.trackCreditsLinkOpened()

                    if (externalContentUrl != null) {
                        externalContentService.onCode(externalContentUrl)
                    }
                }
                "version" -> { /* No action on click */ }
                else -> Logger.log("Unknown preference key: $key")
            }
        },
        onBack = onBack,
        modifier = modifier
    )
}
