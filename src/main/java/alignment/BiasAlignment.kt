package alignment

import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.LayoutDirection
import kotlin.math.roundToInt

/**
 * A two-dimensional alignment, represented by horizontal and vertical biases that go from -1 (left
 * or top) to 1 (right or bottom).
 * @param horizontalBias The position along the horizontal axis in [-1, 1]
 * @param verticalBias The position along the vertical axis in [-1, 1]
 */
data class BiasAlignment(
    val horizontalBias: Float,
    val verticalBias: Float
) : Alignment {
    override fun align(size: IntSize, space: IntSize, layoutDirection: LayoutDirection): IntOffset {
        // This is half the free space. It is negative when the element is larger than the space,
        // so centered and end alignments then give negative offsets.
        val centerX = (space.width - size.width) / 2f
        val centerY = (space.height - size.height) / 2f
        // Right-to-left negates the bias, so Start (-1) lands on the right.
        val resolvedHorizontalBias = if (layoutDirection == LayoutDirection.Ltr) {
            horizontalBias
        } else {
            -1 * horizontalBias
        }
        // The offset is half the free space times (bias + 1): -1 gives 0 and 1 gives all the free
        // space. Fractions round to the nearest int, so a free space of 5 centered gives 2.5,
        // rounded to 3.
        return IntOffset(
            (centerX * (resolvedHorizontalBias + 1)).roundToInt(),
            (centerY * (1 + verticalBias)).roundToInt()
        )
    }

    data class Vertical(val bias: Float) : Alignment.VerticalAligner {
        override fun align(size: Int, space: Int) = ((space - size) / 2f * (1 + bias)).roundToInt()
    }

    data class Horizontal(val bias: Float) : Alignment.HorizontalAligner {
        override fun align(size: Int, space: Int, layoutDirection: LayoutDirection): Int {
            return ((if (layoutDirection == LayoutDirection.Ltr) bias else -1 * bias) + 1)
                .let { biasLtr -> (space - size) / 2f * biasLtr }
                .roundToInt()
        }
    }
}
