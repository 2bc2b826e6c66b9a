package com.veldalia.utils.extensions

import androidx.core.util.PatternsCompat

/**
 * Blank input such as "  " is rejected before the pattern runs.
 */
fun String.isValidEMail() = if (this.isBlank()) {
    false
} else PatternsCompat.EMAIL_ADDRESS.matcher(this).matches()

/**
 * Whitespace-only strings still reach block.
 */
fun String?.letNotNullOrEmpty(block: (target: String) -> Unit) {
    if (this == null || this.isEmpty()) return
    block(this)
}
