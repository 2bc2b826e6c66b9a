/*
 * Sets the paint style each time the span updates draw state. For j_2 the paint fills. For a k_2
 * it strokes, taking width from a, miter from b, cap from c and join from d. A null paint, or a
 * style that is neither, leaves the paint unchanged.
 */
package app.textspan

import android.graphics.Paint
import android.text.TextPaint
import android.text.style.CharacterStyle
import android.text.style.UpdateAppearance
import p0.Y_2
import p0.Z_2
import r0.h_2
import r0.j_2
import r0.k_2

/**
 * A internal implementation of a span that sets the style of the paint. This is used to set the
 * style that describes how shape should be drawn (fill style or stroke style).
 *
 */
internal class PaintStyleSpan(
    private val style: h_2,
) : CharacterStyle(),
    UpdateAppearance {
    override fun updateDrawState(tp: TextPaint?) {
        if (tp != null) {
            when (style) {
                // j_2 is matched by equality, while k_2 is matched by type so that its fields can
                // be read.
                j_2 ->
                    tp.style = Paint.Style.FILL
                is k_2 -> {
                    tp.style = Paint.Style.STROKE
                    tp.strokeWidth = style.a
                    tp.strokeMiter = style.b
                    // A join code other than 0, 1 or 2 falls back to MITER, the same as 0.
                    tp.strokeJoin =
                        when {
                            Z_2.a(style.d, 0) ->
                                Paint.Join.MITER
                            Z_2.a(style.d, 1) ->
                                Paint.Join.ROUND
                            Z_2.a(style.d, 2) ->
                                Paint.Join.BEVEL
                            else ->
                                Paint.Join.MITER
                        }
                    // A cap code other than 0, 1 or 2 falls back to BUTT, the same as 0.
                    tp.strokeCap =
                        when {
                            Y_2.a(style.c, 0) ->
                                Paint.Cap.BUTT
                            Y_2.a(style.c, 1) ->
                                Paint.Cap.ROUND
                            Y_2.a(style.c, 2) ->
                                Paint.Cap.SQUARE
                            else ->
                                Paint.Cap.BUTT
                        }
                    // Clearing pathEffect drops any effect already set on the paint before stroked
                    // text is drawn.
                    tp.pathEffect = null
                }
            }
        }
    }
}
