package app.api

import app.preferences.AppPreferences
import kotlinx.coroutines.flow.StateFlow

/**
 * The biometric lock setting as the settings screen and the authentication use cases read it:
 * true on, false off, null not chosen yet.
 */
class ApiCallAdapter(val preferences: AppPreferences) {
    val isActivated: StateFlow<Boolean?> get() = preferences.biometricAuthenticationActivatedFlow
    val flow: StateFlow<Boolean?> get() = isActivated
    val biometricEnabled: StateFlow<Boolean?> get() = isActivated
}
