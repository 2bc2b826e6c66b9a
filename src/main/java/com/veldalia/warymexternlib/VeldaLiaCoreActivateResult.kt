/*
 * Three outcomes of a core activation: account available, unavailable, or error.
 */
package com.veldalia.warymexternlib

enum class VeldaLiaCoreActivateResult {
    ACCOUNT_AVAILABLE, ACCOUNT_UNAVAILABLE, ERROR
}
