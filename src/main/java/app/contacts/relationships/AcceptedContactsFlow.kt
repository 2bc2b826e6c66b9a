/*
 * Each collect call wraps the caller's collector in a new AcceptedCollector and collects upstream
 * through it, so every list arrives filtered to accepted entries.
 */
package app.contacts.relationships

import fr.sytabex.appelles.core.model.users.DaltaVo
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class AcceptedContactsFlow( private val upstream: Flow<List<DaltaVo>> )
:  Flow<List<DaltaVo>> {

    override suspend fun collect(collector: FlowCollector<List<DaltaVo>>) {
        upstream.collect(
            AcceptedCollector(collector)
        )
    }
}
