/*
 * Holds a coordinate with its accuracy and an auto flag. It is serialized through the shared
 * VeldaLiaJson Moshi adapter and can be converted to an Android Location.
 */
package com.veldalia.utils

import alerts.AlertNotifier
import android.location.Location
import java.math.BigDecimal
import java.math.RoundingMode

data class Loc(
    val latitude: Double = 0.0,
    val longitude: Double = 0.0,
    val accuracy: Float = 0.0f,
    val auto: Boolean = false,
) {
    /**
     * Rounds each coordinate half-even to three decimals, so 48.85661 shows as 48.857.
     */
    val label get() = "${BigDecimal(latitude).setScale(3, RoundingMode.HALF_EVEN)}, ${BigDecimal(longitude).setScale(3, RoundingMode.HALF_EVEN)}"

    /**
     * Conversion errors are logged and produce an empty string rather than null.
     */
    fun toJson() = try {
        VeldaLiaJson.moshi.adapter(Loc::class.java).toJson(this)
    } catch (t: Exception) {
        println (t.message); VeldaLiaLog.e("Can't convert object to json", t)
        null
    } ?: ""

    fun toLocation(): Location {
        // The provider is "GPS" when auto is set, otherwise "User".
        val provider = if (auto) "GPS" else "User"
        return Location(provider).apply {
            accuracy = this@Loc.accuracy
            latitude = this@Loc.latitude
            longitude = this@Loc.longitude
        }
    }

    companion object {
        fun fromJson(json: String?): Loc? {
            val moshi = VeldaLiaJson
            // The raw input is reported before every attempt, even when it is null or empty, and
            // such input returns null without parsing. Parse failures are logged, passed to
            // sendJsonParsingError, and return null.
            AlertNotifier.report("Trying to parse json as an object : ", json)
            return if (json.isNullOrEmpty()) {
                null
            } else {
                try {
                    moshi.moshi.adapter(Loc::class.java).fromJson(json)
                } catch (t: Exception) {
                    VeldaLiaLog.e("Can't convert json to object", t)
                    moshi.sendJsonParsingError(t, json)
                    null
                }
            }
        }
    }
}
