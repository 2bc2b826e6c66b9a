/*
 * Each collect call wraps its collector in a new PendingCollector and collects upstream through
 * it, so subscribers receive only pending entries from every upstream list.
 */
package app.contacts.relationships

import fr.sytabex.appelles.core.model.users.DaltaVo
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class PendingContactsFlow(
    private val upstream: Flow<List<DaltaVo>>
):Flow<List<DaltaVo>> {
    override suspend fun collect(
        collector: FlowCollector<List<DaltaVo>>
    ) {
        upstream.collect(
            PendingCollector(collector)
        )
    }
}
