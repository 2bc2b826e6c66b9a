package app.ui.helpers

import android.content.res.Resources
import android.os.Build
import app.resources.bookmarks.Tag
import app.sdk.f_2
import app.sdk.j_2
import app.sdk.k_2
import app.sdk.n_2

/**
 * Gives the current language code, either "en", "fr", "es", "it", "de" or "nl"
 */
fun getAppLanguageCode(): String {
    // Reads the system configuration, not the app's own resources.
    val configuration = Resources.getSystem().configuration
    val sdkInt = Build.VERSION.SDK_INT
    val locales = if (sdkInt >= 24) {
        j_2(n_2(f_2.a(configuration)))
    } else {
        // locale list made of the configuration's single locale
        val localeArray = arrayOf(configuration.locale)
        if (sdkInt >= 24) {
            j_2(n_2(j_2.a_2.a(localeArray)))
        } else {
            j_2(k_2(localeArray))
        }
    }
    // When no first locale is available, English is returned.
    val locale = locales.a.get(0) ?: return "en"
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
