/*
 * Passes each list on to the downstream collector, keeping only entries whose status is the
 * PENDING instance in their original order; empty results are emitted too.
 */
package app.contacts.relationships

import fr.sytabex.appelles.core.model.users.DaltaVo
import kotlinx.coroutines.flow.FlowCollector
import app.model.AngelRelationshipStatus

internal class PendingCollector(
    private val downstream: FlowCollector<List<DaltaVo>>
): FlowCollector<List<DaltaVo>> {
    override suspend fun emit(value: List<DaltaVo>) {
        downstream.emit(
            value.filter {
                it.status === AngelRelationshipStatus.PENDING
            }
        )
    }
}
