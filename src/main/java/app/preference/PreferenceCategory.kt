package app.preference

import androidx.annotation.StringRes

/**
 * Preferences keep list order; tag may be null when the category needs none.
 */
data class PreferenceCategory(@StringRes val title: Int, val preferences: List<Preference>, val tag: String?)
