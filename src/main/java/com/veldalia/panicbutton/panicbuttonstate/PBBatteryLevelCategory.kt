/*
 * Sorts a battery percentage into a category: 40–100 is HIGH, 30–39 MEDIUM, 0–29 LOW, and anything
 * outside 0–100 UNKNOWN.
 */
package com.veldalia.panicbutton.panicbuttonstate

enum class PBBatteryLevelCategory(val threshold: Int) {
    HIGH(40),
    MEDIUM(30),
    LOW(0),
    UNKNOWN(-1);

    companion object {
        @JvmStatic
        fun getFromBatteryLevel(level: Int) = if (level >= 0 && level <= 100)
            values().sortedByDescending { it.threshold }.firstOrNull { level >= it.threshold } ?: LOW
        else UNKNOWN
    }


}
