package app.biometrics

import androidx.biometric.BiometricManager

/** Whether the device can check the user's identity with a weak (class 2) biometric. */
object BiometricAvailability {
    fun isAvailable(biometricManager: BiometricManager): Boolean =
        biometricManager.canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_WEAK) == BiometricManager.BIOMETRIC_SUCCESS
}
