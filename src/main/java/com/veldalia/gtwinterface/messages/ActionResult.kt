/*
 * Maps one-byte action result codes to named outcomes. fromValue scans the entries and returns
 * UNDEFINED for any byte that no entry lists.
 */
package com.veldalia.gtwinterface.messages

enum class ActionResult(
    val value: Byte,
) {
    UNDEFINED(0x00),
    SUCCESS(0x01),
    UNAUTHORIZED(0x02),
    UNKNOWN_CONTEXT(0x03),
    UNKNOWN_ACTION(0x04),
    ALREADY_RUNNING(0x05),
    INVALID_INPUT(0x06),
    INTERNAL_ERROR(0x07),
    ;

    companion object {
        @JvmStatic
        fun fromValue(value: Byte): ActionResult =
            values().firstOrNull { it.value == value } ?: UNDEFINED
    }
}
