/*
 * Keeps bitmaps as strong entries in a size-weighted store and sends anything leaving it, or too
 * big for it, to the MemoryCache delegate given at construction. put measures the bitmap and
 * either stores it in lruCache or drops the key there and hands the bitmap to the delegate.
 * LruSizeCache weighs each entry by its size and passes the old entry to the delegate in its b
 * override. get reads only lruCache, so bitmaps held by the delegate are not returned here.
 */
package bitmap.cache

import A.f0_2
import android.graphics.Bitmap
import x.m_2

class MemoryBitmapCache(maxSizeBytes: Int, private val delegate: MemoryCache) : BitmapCache {
    private class Entry(
        val bitmap: Bitmap,
        val extras: Map<String, Any>,
        val size: Int
    )

    private val lruCache = LruSizeCache(maxSizeBytes, this)

    override fun trimMemory(level: Int) {
        when {
            // Level 40 or higher passes -1 to h; levels 10 to 19 pass half of d, so 4,000,000
            // becomes 2,000,000; any other level does nothing.
            level >= 40 -> lruCache.h(-1)
            level in 10..19 -> lruCache.h(synchronized(lruCache.c) { lruCache.d } / 2)
        }
    }

    override fun get(key: FinishActivityAction.CacheKey): FinishActivityAction.CachedBitmap? {
        return lruCache.c(key)?.let { FinishActivityAction.CachedBitmap(it.bitmap, it.extras) }
    }

    override fun put(key: FinishActivityAction.CacheKey, bitmap: Bitmap, extras: Map<String, Any>) {
        val size = f0_2.h(bitmap)
        // A bitmap fits when its size is at most a, read under the lock on c; a size exactly equal
        // to a is still stored here.
        if (size <= synchronized(lruCache.c) { lruCache.a }) {
            lruCache.d(key, Entry(bitmap, extras, size))
        } else {
            // Too large for the strong cache: keep only a weak reference to it.
            lruCache.e(key)
            delegate.put2(key, bitmap, extras, size)
        }
    }

    private class LruSizeCache(maxSize: Int, private val cache: MemoryBitmapCache) : m_2<FinishActivityAction.CacheKey, Entry>(maxSize) {
        /**
         * Each entry's weight is the size put computed, not a count of one per entry.
         */
        override fun g(key: FinishActivityAction.CacheKey, value: Entry): Int = value.size

        override fun b(key: FinishActivityAction.CacheKey, oldValue: Entry, newValue: Entry?) {
            cache.delegate.put2(key, oldValue.bitmap, oldValue.extras, oldValue.size)
        }
    }
}
