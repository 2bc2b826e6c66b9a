/*
 * Wraps a collector and forwards a value only when it is true, casting each value to Boolean
 * first.
 */
package gallavio

import kotlinx.coroutines.flow.FlowCollector

internal class FirstFilterCollector<T>(val downstream: FlowCollector<T>) : FlowCollector<T> {

    override suspend fun emit(value: T) {
        val vmb = value as Boolean
        // send only true values
        if (vmb) {
            downstream.emit(value)
        }
    }

}
