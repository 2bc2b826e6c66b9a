package app.util

import app.ui.helpers.getAppLanguageCode
import java.util.Locale

/**
 * Language the app sends to its backend.
 */
object LocaleUtils {
    /** The app's language code ("en", "fr", ...), sent in account and password requests. */
    fun currentLanguage(): String = getAppLanguageCode()

    /** Value of the Accept-Language header: the device's locale tag, e.g. "fr-FR". */
    fun acceptLanguage(): String = Locale.getDefault().toLanguageTag()
}
