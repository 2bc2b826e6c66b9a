/*
 * Action status codes, each keyed by a byte value.
 */
package com.veldalia.localeventmgr

enum class ActionStatus(val value: Byte) {
    UNKNOWN(-1),
    NO_CHANGE(0),
    PENDING(1),
    ONGOING(2),
    COMPLETED(3),
    CANCELLED(4),
    FAILED(5);

    companion object {
        @JvmStatic
        fun getFromValue(value: Byte): ActionStatus {
            // Linear search over the constants; any byte without a matching constant yields
            // UNKNOWN, as -1 does.
            val status = ActionStatus.values().firstOrNull { it.value == value }
            return status?: UNKNOWN
        }
    }
}
