package app.launches

import android.content.SharedPreferences

/**
 * Counts the app's launches in the default shared preferences.
 */
class AppLaunchesCounter(private val preferences: SharedPreferences) {
    fun count(): Int = preferences.getInt(KEY_APP_LAUNCHES, 0)

    fun increment() {
        preferences.edit().putInt(KEY_APP_LAUNCHES, count() + 1).apply()
    }

    companion object {
        private const val KEY_APP_LAUNCHES = "app_launches"

        /** The launch counts on which the home screen asks for an in-app review. */
        val counts = setOf(5, 20, 50)
    }
}
