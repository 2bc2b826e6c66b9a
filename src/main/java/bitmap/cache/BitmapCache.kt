/*
 * Lookup, insertion with extras, and memory trimming by level for bitmaps keyed by CacheKey.
 */
package bitmap.cache

import android.graphics.Bitmap

interface BitmapCache {
    operator fun get(key: FinishActivityAction.CacheKey): FinishActivityAction.CachedBitmap?
    fun trimMemory(level: Int)
    fun put(key: FinishActivityAction.CacheKey, bitmap: Bitmap, extras: Map<String, Any>)
}
