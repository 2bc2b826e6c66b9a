/*
 * Exposes the stored biometric setting as a non-null Boolean flow, treating an unset null value as
 * disabled.
 */
package fr.sytabex.settings.ui.privacy.authentication

import androidx.lifecycle.ViewModel
import kotlinx.coroutines.flow.map
import app.api.ApiCallAdapter as SettingsStore

class AuthenticationViewModel(
    settingsStore: SettingsStore,
) : ViewModel() {
    val biometricFlow = settingsStore.biometricEnabled.map { it ?: false }
}
