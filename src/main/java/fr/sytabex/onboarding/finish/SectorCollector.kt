/*
 * Writes each collected sector's name into the model's sectorState, or null when the flow emits no
 * sector.
 */
package fr.sytabex.onboarding.finish

import fr.sytabex.appelles.core.model.resources.Sector
import kotlinx.coroutines.flow.FlowCollector

class SectorCollector(private val model: FinishViewModel) : FlowCollector<Sector?> {
    override suspend fun emit(value: Sector?) {
        emitSector(value)
    }

    private suspend fun emitSector(sector: Sector?) {
        model.sectorState.emit(sector?.name)
    }

}
