/*
 * Registers a device push token, reporting the outcome as a Result.
 */
package device.service

interface DeviceService {
    suspend fun registerDevice(pushToken: String): Result<Unit>
}
