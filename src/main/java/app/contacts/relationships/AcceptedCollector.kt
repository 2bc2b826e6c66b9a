/*
 * Wraps a downstream collector and forwards every list it receives, keeping only entries whose
 * status is the ACCEPTED instance, in order; an empty result is still emitted.
 */
package app.contacts.relationships

import fr.sytabex.appelles.core.model.users.DaltaVo
import kotlinx.coroutines.flow.FlowCollector
import app.model.AngelRelationshipStatus

internal class AcceptedCollector(
    private val downstream: FlowCollector<List<DaltaVo>>
):
    FlowCollector<List<DaltaVo>> {
    override suspend fun emit(value: List<DaltaVo>) {
        downstream.emit(
            value.filter {
            it.status === AngelRelationshipStatus.ACCEPTED
             }
        )
    }
}
