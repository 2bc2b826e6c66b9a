package wristband.flow

import fr.sytabex.appelles.wristband.data.StoredWristband
import kotlinx.coroutines.flow.FlowCollector
import mappers.toWristbandState
import state.WristbandState

/**
 * Maps each stored wristband (or null) to its state before passing it on.
 */
class WristbandStateMapper(
    private val upstream: FlowCollector<WristbandState?>,
) : FlowCollector<StoredWristband?> {
    override suspend fun emit(value: StoredWristband?) {
        // A null wristband is passed on as a null state and is never dropped.
        val wristbandState = value?.toWristbandState()
        upstream.emit(wristbandState)
    }
}
