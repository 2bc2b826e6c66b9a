/*
 * Passes the device's push token to the alert SDK and the device service. The saved-user check
 * runs first. The token comes from deviceInfo.execute(), whose failure is passed on unchanged. A
 * successful token feeds both registrations.
 */
package app.devices

import app.alert.PlaybackController
import app.auth.AuthRepositoryImpl
import app.logging.Logging
import app.storage.UsersRepository
import device.service.DeviceServiceRemote

class UpdateDevicePushNotificationTokenUseCaseImpl(
    val alertService: PlaybackController,
    val pushTokenService: DeviceServiceRemote,
    val deviceInfo: AuthRepositoryImpl,
    val usersRepository: UsersRepository,
) : UpdateDevicePushNotificationTokenUseCase {
    override suspend fun execute(params: Unit?): Result<Unit> {
        // Without a saved user the call returns success and contacts neither service.
        if (usersRepository.getSavedUser() == null) {
            Logging.info("No user saved. No need to update the push token")
            return Result.success(Unit)
        }
        return deviceInfo.execute().fold(
            onSuccess = {
                val value = it
                kotlin.runCatching {
                    // The token is handed to the SDK only when it is ready; a throw here or from
                    // registerDevice becomes a failed Result.
                    if (alertService.isReady) alertService.updatePushNotificationKey(value)

                    pushTokenService.registerDevice(value).getOrThrow()
                }
            },
            onFailure = { Result.failure(it) }
        )
    }
}
