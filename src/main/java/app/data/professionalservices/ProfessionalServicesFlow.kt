/*
 * Turns the current nullable Sector into its list of professional services, emitting an empty list
 * while no sector is set. Collecting subscribes to the upstream StateFlow through a private
 * mapping collector, and because a StateFlow never completes, collection runs until cancelled.
 */
package app.data.professionalservices

import kotlinx.coroutines.flow.StateFlow
import fr.sytabex.appelles.core.model.resources.TellaNia
import fr.sytabex.appelles.core.model.resources.Sector
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ProfessionalServicesFlow(private val upstream: StateFlow<Sector?>) : Flow<List<TellaNia>> {
    override suspend fun collect(collector: FlowCollector<List<TellaNia>>) {
        upstream.collect(ProfessionalServicesCollector(collector))
    }

    private class ProfessionalServicesCollector(
        private val collector: FlowCollector<List<TellaNia>>
    ) : FlowCollector<Sector?> {
        override suspend fun emit(value: Sector?) {
            // A null sector and a sector with no services both reach downstream as the same empty
            // list.
            collector.emit(value?.professionalServices ?: emptyList())
        }
    }
}
