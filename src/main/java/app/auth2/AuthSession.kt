/*
 * Pairs the stored preferences with an optional in-memory token that takes precedence over the
 * stored API token.
 */
package app.auth2

import app.preferences.AppPreferences

class AuthSession(val session: AppPreferences) {
    var token: String? = null
}
