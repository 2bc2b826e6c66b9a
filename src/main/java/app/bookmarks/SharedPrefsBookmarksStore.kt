/*
 * Keeps bookmark ids in shared preferences and mirrors them in a StateFlow. Every change writes
 * the new set first, then publishes it.
 */
package app.bookmarks

import android.content.SharedPreferences
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Keeps the bookmarked ids as a string set in [preferences]; read once, on first access.
 */
class SharedPrefsBookmarksStore(private val preferences: SharedPreferences) : BookmarksStore {

    /**
     * Lazy, so preferences are read on first use. A missing key gives an empty set, and toSet
     * gives a set separate from the one the preferences returned.
     */
    private val ids by lazy {
        MutableStateFlow(preferences.getStringSet(PREF_KEY, null)?.toSet() ?: emptySet())
    }

    /**
     * Observers get a read-only view and cannot set the value.
     */
    override val bookmarkedIdsFlow: StateFlow<Set<String>> get() = ids.asStateFlow()

    /**
     * The lock makes read-modify-write atomic, so two concurrent toggles cannot drop one. Adding
     * an id already present, or removing one that is absent, leaves the set unchanged.
     */
    @Synchronized
    override fun setBookmarked(id: String, bookmarked: Boolean) {
        save(if (bookmarked) ids.value + id else ids.value - id)
    }

    /**
     * Writes an empty set under the key instead of removing the key.
     */
    override fun clear() = save(emptySet())

    @Synchronized
    private fun save(bookmarks: Set<String>) {
        // apply writes to disk asynchronously. The flow below updates without waiting for the
        // write.
        preferences.edit().putStringSet(PREF_KEY, bookmarks).apply()
        ids.value = bookmarks
    }

    companion object {
        /**
         * Stored bookmarks are read only under this key.
         */
        private const val PREF_KEY = "fr.sytabex.app_elles.SHARED_PREFERENCES_KEY_BOOKMARKS"
    }
}
