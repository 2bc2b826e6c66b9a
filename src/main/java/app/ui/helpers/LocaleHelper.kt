package app.ui.helpers

import android.content.res.Resources
import app.resources.bookmarks.Tag
import androidx.core.os.ConfigurationCompat
import app.R

/**
 * Gives the current language code, either "en", "fr", "es", "it", "de" or "nl"
 */
fun getAppLanguageCode(): String {
    // Reads the system configuration, not the app's own resources.
    val configuration = Resources.getSystem().configuration
    val locales = ConfigurationCompat.getLocales(configuration)
    // When no first locale is available, English is returned.
    val locale = locales.get(0) ?: return "en"
    // Lowercased with the locale's own rules before the prefix checks.
    val language = locale.language.lowercase(locale)
    // Only the prefix is matched, so "fr" and "fr-ca" both give "fr"; every other language falls
    // back to "en".
    return when {
        language.startsWith("fr") -> "fr"
        language.startsWith("es") -> "es"
        language.startsWith("it") -> "it"
        language.startsWith("de") -> "de"
        language.startsWith("nl") -> "nl"
        else -> "en"
    }
}

/**
 * Gives the string resource naming the given tag
 */
fun getTagNameRes(tag: Tag): Int = when (tag) {
    Tag.Health -> R.string.tag_health
    Tag.Justice -> R.string.tag_justice
    Tag.Security -> R.string.tag_security
    Tag.Social -> R.string.tag_social
}
