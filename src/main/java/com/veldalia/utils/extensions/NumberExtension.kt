/*
 * Runs the block only when the value is non-null and not zero.
 */
package com.veldalia.utils.extensions

inline fun Int?.letNotNullAndPositive(block: (Int) -> Unit) {
    this?.let {
        if (it != 0) {
            block(it)
        }
    }
}

inline fun Long?.letNotNullAndPositive(block: (Long) -> Unit) {
    this?.let {
        if (it != 0L) {
            block(it)
        }
    }
}
