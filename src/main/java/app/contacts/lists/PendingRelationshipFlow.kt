package app.contacts.lists

import fr.sytabex.appelles.core.model.users.DaltaVo
import app.model.AngelRelationshipStatus
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/** Keeps only the relationships that are still pending. */
fun Flow<List<DaltaVo>>.pendingRelationships(): Flow<List<DaltaVo>> =
    map { relationships -> relationships.filter { it.status == AngelRelationshipStatus.PENDING } }
