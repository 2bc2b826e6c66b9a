/*
 * Describes the settings main screen as a fixed list of four categories, each pairing a title
 * resource and a key with an ordered list of entries. The list is built in the property
 * initializer, so each view model instance builds it once at construction and holds it unchanged
 * afterwards. Nothing in the class reads, filters or modifies the list. The analytics service is
 * only held as a public property for the screen that owns the view model, and the class makes no
 * calls on it.
 */
package fr.sytabex.settings.ui.main

import analytics.AnalyticsEvents
import androidx.lifecycle.ViewModel
import app.preference.Preference
import app.preference.PreferenceCategory

/**
 * PreferenceCategory takes its title resource first and its key second. Preference takes the entry
 * key, a nullable icon drawable and a title string in that order. Its url is passed by name as a
 * string resource, not as a literal address. The categories hold 3, 4, 3 and 6 entries, 16 in all.
 * For example, "pairing" is the second entry of the second category, "alerts", and "version" is
 * the last entry of the last category, "about".
 */
class SettingsMainViewModel(
    val analyticsService: AnalyticsEvents,
) : ViewModel() {
    /**
     * Sections and their entries appear in list order. The entry keys are all different from each
     * other across the four sections. Only "rate", "guide" and "team" set a url.
     * "version" is the only entry with a null icon, and it takes R.string.app_version as a fourth
     * positional resource.
     */
    val sections = listOf(
        PreferenceCategory(
            R.string.settings_section_configuration,
            "configuration",
            listOf(
                Preference(
                    "account",
                    R.drawable.auth_bio_lock,
                    R.string.settings_section_authentication,
                ),
                Preference(
                    "guardians",
                    R.drawable.ic_person,
                    R.string.settings_section_guardians,
                ),
                Preference(
                    "sector",
                    R.drawable.ic_code_white_24,
                    R.string.settings_section_sector,
                ),
            ),
        ),
        PreferenceCategory(
            R.string.settings_section_alert,
            "alerts",
            listOf(
                Preference(
                    "history",
                    R.drawable.ic_history_24px,
                    R.string.settings_section_history,
                ),
                Preference(
                    "pairing",
                    R.drawable.ic_bluetooth_white_24,
                    R.string.settings_section_pairing,
                ),
                Preference(
                    "trigger_mode",
                    R.drawable.ic_bolt_white_24,
                    R.string.settings_section_trigger_mode,
                ),
                Preference(
                    "widgets",
                    R.drawable.auth_bio_fingerprint,
                    R.string.settings_section_widgets,
                ),
            ),
        ),
        PreferenceCategory(
            R.string.settings_section_alert_sharing,
            "sharing",
            listOf(
                Preference(
                    "rate",
                    R.drawable.ic_handshake_24px,
                    R.string.settings_section_rate,
                    url = R.string.settings_section_title_rate,
                ),
                Preference(
                    "share",
                    R.drawable.ic_amicale_24px,
                    R.string.settings_section_share,
                ),
                Preference(
                    "social",
                    R.drawable.ic_public_24px,
                    R.string.settings_section_social,
                ),
            ),
        ),
        PreferenceCategory(
            R.string.settings_section_legal_other,
            "about",
            listOf(
                Preference(
                    "guide",
                    R.drawable.autostartup,
                    R.string.settings_section_guide,
                    url = R.string.settings_section_title_guide,
                ),
                Preference(
                    "privacy",
                    R.drawable.ic_policy_24px,
                    R.string.settings_section_privacy,
                ),
                Preference(
                    "support",
                    R.drawable.ic_support_24px,
                    R.string.settings_section_support,
                ),
                Preference(
                    "legal",
                    R.drawable.ic_balance_24px,
                    R.string.settings_section_legal,
                ),
                Preference(
                    "team",
                    R.drawable.ic_fingerprint_24px,
                    R.string.settings_section_team,
                    url = R.string.settings_section_title_team,
                ),
                Preference(
                    "version",
                    null,
                    R.string.settings_section_version,
                    R.string.app_version,
                ),
            ),
        ),
    )
}
