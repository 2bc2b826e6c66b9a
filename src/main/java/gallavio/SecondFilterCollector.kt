/*
 * Passes each emitted value downstream only when it is true, casting the value to Boolean first.
 */
package gallavio

import kotlinx.coroutines.flow.FlowCollector

internal class SecondFilterCollector<T>(val downstream: FlowCollector<T>) : FlowCollector<T> {

    override suspend fun emit(value: T) {
        val srvb = value as Boolean
        // send only true values
        if (srvb) {
            downstream.emit(value)
        }
    }

}
