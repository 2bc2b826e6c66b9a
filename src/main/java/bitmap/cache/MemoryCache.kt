/*
 * Weak-side bitmap storage: lookup, trimming by level, and insertion with a precomputed size.
 */
package bitmap.cache

import android.graphics.Bitmap

interface MemoryCache {
    operator fun get(key: FinishActivityAction.CacheKey): FinishActivityAction.CachedBitmap?
    fun trimMemory(level: Int)
    fun put2(key: FinishActivityAction.CacheKey, bitmap: Bitmap, extras: Map<String, Any>, sizeBytes: Int)
}
