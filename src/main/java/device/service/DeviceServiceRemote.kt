/*
 * Registers a push token with the authenticated API and keeps the device id that the server
 * returns in preferences. registerDevice wraps requestRegisterDevice in safeApiCall, which
 * receives a fixed error message; requestRegisterDevice turns the HTTP status into a Result.
 */
package device.service

import app.auth2.AuthSession
import app.preferences.AppPreferences
import fr.sytabex.appelles.core.network.request.DeviceRequest
import java.io.IOException
import app.network.authenticated.AuthenticatedRetrofitService
import network.util.safeApiCall

class DeviceServiceRemote(
    private val settings: AuthSession,
    private val api: AuthenticatedRetrofitService,
    private val deviceStore: AppPreferences,
): DeviceService {
    private suspend fun requestRegisterDevice(pushToken: String): Result<Unit> {
        val req = DeviceRequest(pushToken, "android")
        val res = api.postDevice(req)

        if (res.isSuccessful) {
            // A successful response with a null body still returns success and leaves apiDeviceId
            // unchanged.
            res.body()?.let { data ->
                deviceStore.apiDeviceId = data.id
            }

            return Result.success(Unit)
        } else {
            // A non-2xx response becomes an IOException carrying the status code and message.
            return Result.failure(
                IOException("Error while registering the user's device ${res.code()} ${res.message()}")
            )
        }
    }

    override suspend fun registerDevice(pushToken: String): Result<Unit> {
        return safeApiCall(
            apiCall = { requestRegisterDevice(pushToken) },
            errorMessage = "Unable to register a device to the web service"
        )
    }
}
