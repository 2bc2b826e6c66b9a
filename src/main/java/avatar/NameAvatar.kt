/*
 * Draws a fallback avatar. The initials are computed once from the name, each draw fits the disc
 * and the text to the current bounds, and the intrinsic size stays 48 dp.
 */
package avatar

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable

/**
 * The avatar of a user without photo: the initials of [name] in white on a solid disc.
 */
class NameAvatar(context: Context, name: String) : Drawable() {
    /**
     * Splits on single spaces and drops blank pieces, so "ada  lovelace byron" gives "AL"; a blank
     * name gives an empty string and only the disc is drawn.
     */
    private val initials = name.split(' ').filter(String::isNotBlank).take(2)
        .joinToString("") { it.first().uppercase() }
    private val size = (48 * context.resources.displayMetrics.density).toInt()
    private val disc = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.rgb(0x6A, 0x1B, 0x9A) }
    private val text = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        textAlign = Paint.Align.CENTER
    }

    override fun draw(canvas: Canvas) {
        // Half the shorter side keeps the disc round in non-square bounds; the text is sized at
        // 80% of this radius.
        val r = bounds.width().coerceAtMost(bounds.height()) / 2f
        canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), r, disc)
        text.textSize = r * 0.8f
        // ascent is negative, so subtracting half of ascent plus descent moves the baseline down
        // until the glyphs are centred vertically on the disc.
        canvas.drawText(initials, bounds.exactCenterX(), bounds.exactCenterY() - (text.ascent() + text.descent()) / 2, text)
    }

    override fun getIntrinsicWidth() = size
    override fun getIntrinsicHeight() = size
    override fun setAlpha(alpha: Int) { disc.alpha = alpha; text.alpha = alpha }
    override fun setColorFilter(colorFilter: ColorFilter?) { disc.colorFilter = colorFilter; text.colorFilter = colorFilter }
    @Deprecated("Deprecated in Java")
    override fun getOpacity() = PixelFormat.TRANSLUCENT
}
