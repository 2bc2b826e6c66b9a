/*
 * Holds bitmaps only through weak references, so the garbage collector can reclaim them, with
 * several entries per key in lists kept largest first. put2 inserts or refreshes an entry, get
 * returns the first bitmap still alive, and both share a counter so that the eleventh counted call
 * since the last sweep runs evictCleared. trimMemory runs the same sweep for most levels.
 */
package bitmap.cache

import android.graphics.Bitmap
import java.lang.ref.WeakReference

class WeakBitmapCache : MemoryCache {

    /**
     * The identity hash lets put2 rule out a different bitmap before dereferencing the weak
     * reference.
     */
    class WeakEntry(val identityHash: Int, val reference: WeakReference<Bitmap>, val extras: Map<String, Any>, val size: Int)

    private val entries = LinkedHashMap<FinishActivityAction.CacheKey, ArrayList<WeakEntry>>()

    private val everyXAccess = 10
    private var accessCount = 0

    @Synchronized
    override fun trimMemory(level: Int) {
        // Levels 10 and up sweep, except exactly 20.
        if (level >= 10 && level != 20) {
            evictCleared()
        }
    }

    @Synchronized
    override operator fun get(key: FinishActivityAction.CacheKey): FinishActivityAction.CachedBitmap? {
        var result: FinishActivityAction.CachedBitmap? = null
        // A missing key returns here, before the counter is incremented, so misses never trigger a
        // sweep.
        val list = entries[key] ?: return null
        // Because lists are ordered largest first, the first live reference found is the largest
        // surviving bitmap.
        for (i in list.indices) {
            val b = list[i].reference.get()?.let { b -> FinishActivityAction.CachedBitmap(b, list[i].extras) }
            if (b != null) {
                result = b
                break
            }
        }

        // Post-increment: after a reset the counter reads 0, so the comparison first holds on the
        // eleventh counted call.
        if (accessCount++ >= everyXAccess) {
            evictCleared()
        }
        return result
    }

    fun evictCleared() {
        accessCount = 0
        // Drop references whose bitmaps were collected, and keys left without any.
        entries.entries.removeIf { entry ->
            val list = entry.value
            // An empty list is removed, as is a single entry whose bitmap is gone.
            if (list.size <= 1) {
                list.firstOrNull()?.reference?.get() == null
            } else {
                // i2 counts removals so index - i2 is the element's current position; for [live,
                // dead, dead, live] the loop removes position 1 twice and leaves [live, live].
                var i2 = 0
                repeat(list.size) { index ->
                    if (list[index - i2].reference.get() == null) {
                        list.removeAt(index - (i2++))
                    }
                }
                list.isEmpty()
            }
        }
    }

    @Synchronized
    override fun put2(key: FinishActivityAction.CacheKey, bitmap: Bitmap, extras: Map<String, Any>, sizeBytes: Int) {
        val list = entries.getOrPut(key) { arrayListOf() }
        val identityHash = System.identityHashCode(bitmap)
        val weakEntry = WeakEntry(identityHash, WeakReference(bitmap), extras, sizeBytes)

        // Entries stay sorted by size, largest first.
        var added = false
        for (i in list.indices) {
            val listEntry = list[i]
            // The new entry goes before the first one no larger than it; sizes [300, 100] plus 200
            // give [300, 200, 100]. The same bitmap found there is replaced, refreshing extras and
            // size.
            if (sizeBytes >= listEntry.size) {
                if (listEntry.identityHash == identityHash && listEntry.reference.get() === bitmap) {
                    list[i] = weakEntry
                } else {
                    list.add(i, weakEntry)
                }
                added = true
                break
            }
        }
        if (!added) {
            // Smaller than every entry, or an empty list: append at the end.
            list.add(weakEntry)
        }

        // Insertions count toward the same sweep interval as lookups.
        if (accessCount++ >= everyXAccess) {
            evictCleared()
        }
    }
}
