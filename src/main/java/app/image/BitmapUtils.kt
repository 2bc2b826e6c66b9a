package app.image

import android.graphics.Bitmap
import android.os.Build
import android.util.DisplayMetrics
import android.view.View
import ge.i_2
import p0.d_2
import p0.e_2
import p0.j_2

fun createBitmap(width: Int, height: Int, config: Int): d_2 {
    val colorSpace = q0.e_2.c
    val bitmapConfig = e_2.b(config)
    // API 26+ creates the bitmap together with its color space
    val bitmap =
        if (Build.VERSION.SDK_INT >= 26) {
            j_2.b(width, height, config, true, colorSpace)
        } else {
            Bitmap.createBitmap(null as DisplayMetrics?, width, height, bitmapConfig).apply {
                setHasAlpha(true)
            }
        }
    return d_2(bitmap)
}

fun regionMatches(
    aOffset: Int,
    bOffset: Int,
    byteCount: Int,
    a: ByteArray,
    b: ByteArray,
): Boolean {
    // Indices are not checked here, so a range past either array throws. A byteCount of 0 returns
    // true.
    for (i in 0 until byteCount) {
        if (a[i + aOffset] != b[i + bOffset]) return false
    }
    return true
}

fun checkOffsetAndCount(
    size: Long,
    offset: Long,
    byteCount: Long,
) {
    // offset or byteCount is negative when either sign bit is set, so one test catches both.
    // Writing size - offset < byteCount rather than offset + byteCount > size avoids overflow near
    // Long.MAX_VALUE.
    if (offset or byteCount < 0 || offset > size || size - offset < byteCount) {
        throw ArrayIndexOutOfBoundsException("size=$size offset=$offset byteCount=$byteCount")
    }
}

/**
 * Returns this view's existing [TagHolder] item, or creates a new
 * one if one doesn't already exist for this view.
 */
fun getOrCreateTagHolder(view: View): TagHolder {
    val existing = view.getTag(2131296756) as TagHolder?
    if (existing != null) return existing
    val newHolder = TagHolder()
    view.setTag(2131296756, newHolder)
    return newHolder
}

// -1234567890 is a placeholder that stands for n()
fun i_2.resolveSentinel(endIndexOrSentinel: Int): Int {
    return if (endIndexOrSentinel != -1234567890) endIndexOrSentinel else n()
}
