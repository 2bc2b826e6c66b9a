package data

import com.google.android.gms.wearable.DataClient
import com.google.android.gms.wearable.DataItem
import kotlinx.coroutines.tasks.await

/**
 * Hands each data item at [path] that the data layer holds now to [block], then releases the
 * buffer. A listener only hears of later changes, so this reads what the phone published before.
 */
suspend fun DataClient.readItems(path: String, block: (DataItem) -> Unit) {
    val buffer = dataItems.await()
    try {
        buffer.filter { it.uri.path == path }.forEach(block)
    } finally {
        buffer.release()
    }
}
