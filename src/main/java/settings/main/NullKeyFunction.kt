package settings.main

import app.preference.PreferenceCategory

// Every category has the same (absent) content type.
object NullKeyFunction : (PreferenceCategory) -> Any? {
    /**
     * Sharing one type lets any item's composition be reused for another.
     */
    override fun invoke(category: PreferenceCategory): Nothing? = null
}
