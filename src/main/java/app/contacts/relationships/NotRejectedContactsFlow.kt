/*
 * Collects upstream through a NotRejectedCollector built for each caller, so every emitted list
 * reaches that caller without rejected entries; nothing is kept between collections.
 */
package app.contacts.relationships

import fr.sytabex.appelles.core.model.users.DaltaVo
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class NotRejectedContactsFlow(val upstream: Flow<List<DaltaVo>>):
Flow<List<DaltaVo>> {
    override suspend fun collect(collector: FlowCollector<List<DaltaVo>>){
        upstream.collect(NotRejectedCollector(downstream = collector))
    }
}
