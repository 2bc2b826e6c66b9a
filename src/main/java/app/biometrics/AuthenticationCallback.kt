package app.biometrics

import androidx.biometric.BiometricPrompt

/**
 * Ends a biometric prompt: [onSuccess] once the user is recognised, [onError] when the prompt is
 * closed without it (cancel, too many attempts, no biometric). A single unrecognised attempt keeps
 * the prompt open.
 */
class AuthenticationCallback(
    private val onSuccess: () -> Unit,
    private val onError: () -> Unit,
) : BiometricPrompt.AuthenticationCallback() {
    override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
        onSuccess()
    }

    override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
        onError()
    }
}
