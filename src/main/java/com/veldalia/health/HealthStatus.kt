/*
 * Holds the integer health codes 0 to 5 and turns a code into a printable label.
 */
package com.veldalia.health

/**
 * The health status codes computed by HealthManager.computeHealthStatus.
 */
object HealthStatus {
    const val DISCONNECTED = 0
    const val AUTHENTICATING = 1
    const val CRITICAL_ISSUES = 2
    const val MINOR_ISSUES = 3
    const val OK = 4
    const val OUTSIDE_PROTECTION = 5

    @JvmStatic
    fun getHealthStatusLabel(status: Int): String = when (status) {
        DISCONNECTED -> "DISCONNECTED"
        AUTHENTICATING -> "AUTHENTICATING"
        CRITICAL_ISSUES -> "CRITICAL_ISSUES"
        MINOR_ISSUES -> "MINOR_ISSUES"
        OK -> "OK"
        OUTSIDE_PROTECTION -> "OUTSIDE_PROTECTION"
        else -> "UNKNOWN"
    }
}
