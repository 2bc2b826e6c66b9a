/*
 * Forwards each upstream list downstream after dropping entries whose status is the REJECTED
 * instance; a list left empty by the filter is still emitted, not skipped.
 */
package app.contacts.relationships

import fr.sytabex.appelles.core.model.users.DaltaVo
import kotlinx.coroutines.flow.FlowCollector
import app.model.AngelRelationshipStatus

internal class NotRejectedCollector(
    private val downstream: FlowCollector<List<DaltaVo>>
): FlowCollector<List<DaltaVo>> {
    override suspend fun emit(value: List<DaltaVo>) {
        downstream.emit(
            value.filter { it.status !== AngelRelationshipStatus.REJECTED }
        )
    }

}
