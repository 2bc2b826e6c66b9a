/*
 * Callable as a suspend function that takes a CoroutineScope; each time it is invoked, it calls
 * disconnectAll on BleWristbandService.
 */
package wristband.flow

import fr.sytabex.appelles.wristband.services.BleWristbandService
import kotlinx.coroutines.CoroutineScope

class PairedDevicesChangedAction(
    private val service: BleWristbandService,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        service.disconnectAll()
    }
}
