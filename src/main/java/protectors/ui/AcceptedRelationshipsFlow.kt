package protectors.ui

import fr.sytabex.appelles.core.model.users.DaltaVo
import app.model.AngelRelationshipStatus
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Flow qui retire les relations rejetées de chaque liste émise.
 *
 * @param source Flow de base
 */
class AcceptedRelationshipsFlow(
    private val source: Flow<List<DaltaVo>>
): Flow<List<DaltaVo>> {

    /**
     * Each collect starts a new collection of the source. Only REJECTED entries are dropped. Empty
     * lists are still emitted.
     */
    override suspend fun collect(collector: FlowCollector<List<DaltaVo>>) {
        source.collect { relationships ->
            collector.emit(relationships.filter { relation ->
                relation.status != AngelRelationshipStatus.REJECTED
            })
        }
    }
}
