/*
 * Narrows the professional services stream to the one service whose id equals serviceId, emitting
 * null when no entry matches. Each upstream list is searched again, so every change to the list
 * re-emits, even when the matched service is the same.
 */
package app.data.professionalservices

import fr.sytabex.appelles.core.model.resources.TellaNia
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class TellaNiaByIdFlow(private val upstream: ProfessionalServicesFlow, private val serviceId: Int) : Flow<TellaNia?> {
    override suspend fun collect(collector: FlowCollector<TellaNia?>) {
        upstream.collect(TellaNiaByIdCollector(collector, serviceId))
    }

    private class TellaNiaByIdCollector(
        private val collector: FlowCollector<TellaNia?>,
        private val serviceId: Int
    ) : FlowCollector<List<TellaNia>> {
        override suspend fun emit(value: List<TellaNia>) {
            // find returns the first match, so if two services share an id, the earlier one in the
            // list wins.
            val serviceEntity = value.find { it.id == serviceId }
            collector.emit(serviceEntity)
        }
    }
}
