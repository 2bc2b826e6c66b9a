/*
 * Holds one scheduled SOS alert's settings, turns its relative timings into absolute dates, and
 * converts it to and from JSON with Moshi. Expiration and reminder are combined as seconds with a
 * millisecond scheduledAt base. Every derived date and expired check is recomputed against the
 * current clock on each read.
 */
package com.veldalia.sostriggermgr.scheduled

import alerts.AlertNotifier

import com.veldalia.utils.VeldaLiaJson
import com.veldalia.utils.VeldaLiaLog

import com.squareup.moshi.Json

import java.util.Date

data class ScheduledAlert(
    @Json(name = "sosContextId") val sosContextId: Long = 0,
    @Json(name = "alertRuleId") val alertRuleId: Int = 0,
    @Json(name = "geographicArea") val geographicArea: Int = 0,
    @Json(name = "expiration") val expiration: Long = 0,
    @Json(name = "reminder") val reminder: Long = 0,
    @Json(name = "reminderSound") val reminderSound: Boolean = false,
    @Json(name = "reminderVibration") val reminderVibration: Boolean = false,
    @Json(name = "reminderStopped") var reminderStopped: Boolean = false,
    @Json(name = "scheduledAt") val scheduledAt: Long = 0
) {
    /**
     * Expiration counts as seconds and scheduledAt as epoch milliseconds: scheduledAt 1,000,000
     * with expiration 600 gives 1,600,000 ms.
     */
    val expiredAt: Date
        get() = Date(expiration * 1000 + scheduledAt)

    val expired: Boolean
        get() = expiredAt.before(Date())

    /**
     * Reminder is a lead time in seconds before expiration: expiration 600 with reminder 120 puts
     * the reminder 480,000 ms after scheduledAt.
     */
    val reminderAt: Date
        get() = Date((expiration - reminder) * 1000 + scheduledAt)

    val reminderExpired: Boolean
        get() = reminderAt.before(Date())

    fun toJson(): String {
        return try {
            // A null adapter result becomes an empty string, the same value returned on failure,
            // so callers always get a String.
            VeldaLiaJson.moshi.adapter(ScheduledAlert::class.java).toJson(this) ?: ""
        } catch (e: Exception) {
            println(e.message)
            VeldaLiaLog.e("Can't convert object to json", e)
            ""
        }
    }

    companion object {
        @JvmStatic
        fun fromJson(json: String?): ScheduledAlert? {
            AlertNotifier.debug("Trying to parse json as an object : ", json)
            // Stays null for null or empty input or a parse failure, so the method returns null
            // instead of throwing in those cases.
            var o: Any? = null
            if (json != null) {
                if (json.isNotEmpty()) {
                    try {
                        o = VeldaLiaJson.moshi.adapter(ScheduledAlert::class.java).fromJson(json)
                    } catch (e: Exception) {
                        VeldaLiaLog.e("Can't convert json to object", e)

                        VeldaLiaJson.sendJsonParsingError(e, json)
                    }
                }
            }
            return o as ScheduledAlert?
        }
    }
}
