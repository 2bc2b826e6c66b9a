/*
 * Reports whether biometric authentication can be used, answering synchronously from
 * BiometricAvailability with the given BiometricManager.
 */
package authentication

import app.usecase.SuspendCall
import app.biometrics.BiometricAvailability
import androidx.biometric.BiometricManager

class BiometricAvailabilityCheck(
    val biometricManager: BiometricManager
) : SuspendCall<Boolean, Unit> {
    override fun execute(params: Unit?): Boolean {
        return BiometricAvailability.isAvailable(biometricManager)
    }
}
