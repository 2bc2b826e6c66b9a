/*
 * Converts each stored wristband to a state before passing it on.
 */
package wristband

import fr.sytabex.appelles.wristband.data.StoredWristband
import kotlinx.coroutines.flow.FlowCollector

class WristbandFlowCollector<T>(private val flow: FlowCollector<WristbandState?>) : FlowCollector<T> {

    override suspend fun emit(value: T) {
        // Null skips toState and is emitted as null.
        val w = (value as StoredWristband?)?.let { ComposeSafety.toState(it) }
        flow.emit(w)
    }

}
