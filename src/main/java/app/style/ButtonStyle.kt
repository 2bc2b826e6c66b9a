/*
 * Holds a button's text, style items and appearance values, and gives it value equality. equals
 * checks every constructor property, and hashCode folds every property into one number with a
 * multiplier of 31.
 */
package app.style

import F.p_2
import O.t_2
import p0.Y_2
import p0.Z_2
import p0.o_2

class ButtonStyle(
    val text: String,
    val items: List<StyleItem>,
    val maxLines: Int,
    val background: o_2?,
    val cornerRadius: Float,
    val borderColor: o_2?,
    val borderWidth: Float,
    val elevation: Float,
    val shape: Int,
    val textAlign: Int,
    val paddingStart: Float,
    val paddingTop: Float,
    val paddingEnd: Float,
    val paddingBottom: Float,
) : StyleElement() {

    /**
     * Returns true only for another instance of exactly this class whose properties all match;
     * null, another class or any mismatch falls through to the final false.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other != null) {
            // Java classes are compared instead of using is, so an instance of a subclass never
            // equals a ButtonStyle.
            if (ButtonStyle::class.java == other.javaClass) {
                other as ButtonStyle
                if (text != other.text) {
                    return false
                }
                if (background != other.background) {
                    return false
                }
                // Floats are compared by value, as primitives
                if (cornerRadius == other.cornerRadius) {
                    if (borderColor != other.borderColor) {
                        return false
                    }
                    if (borderWidth == other.borderWidth && elevation == other.elevation) {
                        // shape and textAlign go through Y_2.a and Z_2.a instead of a plain
                        // comparison.
                        if (!Y_2.a(shape, other.shape)) {
                            return false
                        }
                        if (!Z_2.a(textAlign, other.textAlign)) {
                            return false
                        }
                        if (paddingStart == other.paddingStart && paddingTop == other.paddingTop &&
                            paddingEnd == other.paddingEnd && paddingBottom == other.paddingBottom &&
                            maxLines == other.maxLines
                        ) {
                            // The item list is checked last, with List equality, element by
                            // element in order.
                            if (items != other.items) {
                                return false
                            }
                            return true
                        }
                    }
                }
            }
        }
        return false
    }

    /**
     * Starts from the text's hash times 31 and mixes in each later property in turn; a null colour
     * counts as 0.
     */
    override fun hashCode(): Int {
        var result = text.hashCode() * 31
        result = p_2.c(items, result, 31)
        result = (result + (background?.hashCode() ?: 0)) * 31
        result = t_2.e(cornerRadius, result, 31)
        result = (result + (borderColor?.hashCode() ?: 0)) * 31
        result = t_2.e(borderWidth, result, 31)
        // shape and textAlign are plain Ints, added between the multiplications by 31.
        result = ((t_2.e(elevation, result, 31) + shape) * 31 + textAlign) * 31
        result = t_2.e(paddingStart, result, 31)
        result = t_2.e(paddingTop, result, 31)
        result = t_2.e(paddingEnd, result, 31)
        // maxLines is added at the end without a further multiplication by 31.
        return t_2.e(paddingBottom, result, 31) + maxLines
    }
}
