package authentication

import app.usecase.SuspendCall
import biometric.BiometricAvailability
import device.ViewModelFactoryHelper

class BiometricAvailabilityCheck(
    val biometricManager: ViewModelFactoryHelper
) : SuspendCall<Unit, Boolean> {
    /**
     * Does not suspend; returns availability with no prompt or state change.
     */
    override fun execute(params: Unit): Boolean {
        return BiometricAvailability.isAvailable(biometricManager)
    }
}
