/*
 * Turns timestamps into display strings with SimpleDateFormat, picking the form from how recent
 * the date is: time only for today, weekday and time within the last six days, day and month
 * otherwise. Pattern pairs a with-seconds and a without-seconds pattern, and a new formatter is
 * made on every call. Pattern formats use the shared locale property, while the event methods use
 * the device default at call time.
 */
package com.veldalia.utils

import com.veldalia.utils.extensions.isLast6days
import com.veldalia.utils.extensions.isToday

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object WMDateFormatter {

    /**
     * Read by every Pattern.format at call time, so changing it affects all later Pattern
     * formatting.
     */
    var locale: Locale = Locale.getDefault()

    /**
     * Today at 14:05:09 gives "14:05:09"; with withSeconds false, "14:05".
     */
    fun dateToString(date: Date, withSeconds: Boolean = true) =
        dateToString(
            date,
            when {
                date.isToday() -> Pattern.FULL_TODAY
                date.isLast6days() -> Pattern.FULL_LESS_THAN_A_WEEK
                else -> Pattern.FULL
            },
            withSeconds = withSeconds
        )

    @JvmStatic
    fun dateToString(dateInMillis: Long) = dateToString(Date(dateInMillis), withSeconds = true)

    fun eventDateToString(date: Long, canDisplayDay: Boolean = true): String {
        // Today, or with canDisplayDay false, gives only "HH:mm"; other days get a "dd/MM, " day
        // and month prefix.
        return SimpleDateFormat(if (!Date(date).isToday() && canDisplayDay) "dd/MM, HH:mm" else "HH:mm", Locale.getDefault()).format(date)
    }

    fun eventDatesToString(startDate: Long, stopDate: Long): String {
        // A stop time of 0 means no end, and only the start is shown.
        if (Date(stopDate).getTime() == 0L) {
            return eventDateToString(startDate)
        }
        // The end always shows only its time, as in "dd/MM, 09:00 - 10:30".
        return eventDateToString(startDate) + " - " + eventDateToString(stopDate, canDisplayDay = false)
    }

    @JvmStatic
    fun dateToString(dateInMillis: Long, pattern: Pattern, withSeconds: Boolean = true) =
        pattern.format(Date(dateInMillis), withSeconds)

    fun dateToString(date: Date, pattern: Pattern, withSeconds: Boolean = true) =
        pattern.format(date, withSeconds)

    enum class Pattern(private val withSecondsPattern: String, private val withoutSecondsPattern: String) {

        // Quoted 'h' is literal text, so 09:05 without seconds reads "9h05".
        ONLY_TIME("HH:mm:ss", "H'h'mm"),
        FULL_TODAY("HH:mm:ss", "HH:mm"),
        FULL_LESS_THAN_A_WEEK("EEE HH:mm:ss", "EEE HH:mm"),
        FULL("dd MMM HH:mm:ss", "dd MMM HH:mm");

        private fun getPattern(withSeconds: Boolean): String {
            return if (withSeconds) withSecondsPattern else withoutSecondsPattern
        }

        fun format(date: Date, withSeconds: Boolean): String {
            return SimpleDateFormat(getPattern(withSeconds), locale).format(date.time)
        }
    }
}
