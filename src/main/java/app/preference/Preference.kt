/*
 * A settings entry: a key, a required title resource, and optional icon, summary and link
 * resources.
 */
package app.preference

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

data class Preference(val key: String, @DrawableRes val icon: Int? = null, @StringRes val title: Int, @StringRes val summary: Int? = null, @StringRes val url: Int? = null)
