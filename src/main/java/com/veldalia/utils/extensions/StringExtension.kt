package com.veldalia.utils.extensions

import C1.e_2

fun String.isValidEMail() = if (this.isBlank()) {
    false
} else e_2.a.matcher(this).matches()

/**
 * Only null and "" are skipped; a blank string still reaches block.
 */
fun String?.letNotNullOrEmpty(block: (target: String) -> Unit) {
    if (this == null || this.isEmpty()) return
    block(this)
}
