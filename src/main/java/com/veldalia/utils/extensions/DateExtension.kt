/*
 * Date helpers that compare a Date with the current day using GregorianCalendar in the default
 * time zone, plus short count labels that switch between French and English by the default locale.
 */
package com.veldalia.utils.extensions

import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import java.util.Locale

private fun areSame(cal1: Calendar, cal2: Calendar, field: Int) = cal1.get(field) == cal2.get(field)

fun daysLabel(days: Int): String {
    // The "s" is added only above one, so 1 gives "1 day" and 0 gives "0 day".
    return "$days ${if (Locale.getDefault() == Locale.FRANCE) "jour" else "day"}${if (days > 1) "s" else ""}"
}

val Date.yesterdayLabel: String
    get() = if (Locale.getDefault() == Locale.FRANCE) "hier" else "yesterday"

fun hoursLabel(hours: Int): String {
    return "$hours ${if (Locale.getDefault() == Locale.FRANCE) "heure" else "hour"}${if (hours > 1) "s" else ""}"
}

fun Date.isLast6days(): Boolean {
    val calDate = GregorianCalendar()
    calDate.time = this

    val calToday = GregorianCalendar()

    val calLastWeek = GregorianCalendar()
    // Moves back six days from now while keeping the current time of day.
    calLastWeek.add(Calendar.DAY_OF_YEAR, -6)

    // True when the date lies strictly between that instant and now, or falls on today's calendar
    // date even if later than now.
    return (calDate.after(calLastWeek) && calDate.before(calToday)) || isToday()
}

/**
 * Days match only when year, month and day of month are all equal.
 */
private fun isSameDay(cal1: Calendar, cal2: Calendar) = (areSame(cal1, cal2, Calendar.YEAR)
        && areSame(cal1, cal2, Calendar.MONTH)
        && areSame(cal1, cal2, Calendar.DATE))

fun Date.isToday(): Boolean {
    val calDate = GregorianCalendar()
    calDate.time = this
    val calToday = GregorianCalendar()

    return isSameDay(calToday, calDate)
}

fun Date.isYesterday(): Boolean {
    val calDate = GregorianCalendar()
    calDate.time = this

    val calYesterday = GregorianCalendar()
    calYesterday.add(Calendar.DAY_OF_YEAR, -1)

    return isSameDay(calYesterday, calDate)
}
