package alignment

import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.LayoutDirection

interface Alignment {

    /**
     * The object represents all the [Alignment] constants in [Alignment].
     */
    companion object Alignments {
        /**
         * Horizontal bias comes first, then vertical. With size 10 and space 100 on both axes in a
         * left-to-right layout, TopStart gives (0, 0), Center gives (45, 45) and BottomEnd gives
         * (90, 90).
         */
        val TopStart = BiasAlignment(-1f, -1f)
        val TopCenter = BiasAlignment(0f, -1f)
        val TopEnd = BiasAlignment(1f, -1f)
        val CenterStart = BiasAlignment(-1f, 0f)
        val Center = BiasAlignment(0f, 0f)
        val CenterEnd = BiasAlignment(1f, 0f)
        val BottomStart = BiasAlignment(-1f, 1f)
        val BottomCenter = BiasAlignment(0f, 1f)
        val BottomEnd = BiasAlignment(1f, 1f)

        /**
         * Top of the box.
         */
        val Top = BiasAlignment.Vertical(-1f)
        /**
         * Center vertically.
         */
        val CenterVertical = BiasAlignment.Vertical(0f)
        /**
         * Bottom of the box.
         */
        val Bottom = BiasAlignment.Vertical(1f)
        /**
         * Start of the box (as dependent on [LayoutDirection]).
         */
        val Start = BiasAlignment.Horizontal(-1f)
        /**
         * Center horizontally.
         */
        val CenterHorizontal = BiasAlignment.Horizontal(0f)
        /**
         * End of the box (as dependent on [LayoutDirection]).
         */
        val End = BiasAlignment.Horizontal(1f)
    }

    /**
     * Used for horizontal alignment, inside a box with given width.
     */
    interface HorizontalAligner {
        /**
         * Start and End are relative: in a right-to-left layout the bias is negated, so Start puts
         * the element at the right edge.
         */
        fun align(
            size: Int,
            space: Int,
            layoutDirection: LayoutDirection
        ): Int
    }

    /**
     * Used for vertical alignment, inside a box with given height.
     */
    interface VerticalAligner {
        /**
         * This takes no layout direction, so top and bottom never flip.
         */
        fun align(
            size: Int,
            space: Int
        ): Int
    }

    /**
     * Returns [IntOffset] of the alignment point based on [size] (width, height) of the
     * element, [space] (width, height) of the parent layout, and [layoutDirection] of the
     * content.
     *
     * The returned offset when added to the origin of the bounds of an element of the given [size]
     * will give the coordinates of the alignment point relative to the top-left corner of the
     * parent layout.
     *
     * For example, if  an alignment point of the bottom-right corner is expected wih
     * [size] = (width = 10, height = 10), [space] = (width = 100, height = 100), then the result of
     * this function: [IntOffset] (90, 90) will be added to the origin of the bounds [IntOffset]
     * (0, 0), and the top-left corner of these bounds will be placed at coordinates (90, 90). The
     * alignment point will appear at coordinates (10, 10) relative to the top-left corner of the
     * bounds, and at coordinates (100, 100) relative to the top-left corner of the parent layout.
     */
    fun align(size: IntSize, space: IntSize, layoutDirection: LayoutDirection): IntOffset
}
