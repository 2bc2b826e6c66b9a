package app.contacts.lists

import fr.sytabex.appelles.core.model.users.DaltaVo
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/** Emits the number of relationships in each emitted list. */
fun Flow<List<DaltaVo>>.relationshipCount(): Flow<Int> =
    map { relationships -> relationships.size }
