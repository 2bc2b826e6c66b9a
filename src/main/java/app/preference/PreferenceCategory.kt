/*
 * Groups settings entries under a titled heading with an optional tag.
 */
package app.preference

import androidx.annotation.StringRes

data class PreferenceCategory(@StringRes val title: Int, val tag: String?, val preferences: List<Preference>)
