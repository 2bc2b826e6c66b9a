/*
 * Date helpers that compare a date with the current moment using default-time-zone calendars, plus
 * labels in French or English. French is chosen only when the default locale equals Locale.FRANCE
 * exactly. Day equality checks year, month and day of month, so the time of day is ignored.
 */
package com.veldalia.utils

import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import java.util.Locale

fun Date.isLast6days(): Boolean {
    val dateCal = GregorianCalendar()
    dateCal.time = this

    val today = GregorianCalendar()
    val sixDaysBack = GregorianCalendar()
    sixDaysBack.add(Calendar.DAY_OF_YEAR, -6)
    // Both bounds compare full timestamps, not days. sixDaysBack is now minus six days, so a date
    // from early morning six days ago fails. Any date today passes through isToday, even a later
    // hour.
    return (dateCal.after(sixDaysBack) && dateCal.before(today)) || isToday()
}

fun Date.isYesterday(): Boolean {
    val dateCal = GregorianCalendar()
    dateCal.time = this

    val yesterdayCal = GregorianCalendar()
    yesterdayCal.add(Calendar.DAY_OF_YEAR, -1);

    return isSameDay(yesterdayCal, dateCal)
}

fun Date.isToday(): Boolean {
    val dateCal = GregorianCalendar()
    dateCal.time = this

    val todayCal = GregorianCalendar()
    return isSameDay(todayCal, dateCal)
}

fun Date.getYesterdayLabel(): String {
    return if (Locale.getDefault() == Locale.FRANCE) "hier" else "yesterday"
}

fun hoursLabel(nbHours: Int): String {
    return "$nbHours ${if (Locale.getDefault() == Locale.FRANCE) "heure" else "hour"}${if (nbHours > 1) "s" else ""}"
}

fun daysLabel(nbDays: Int): String {
    return "$nbDays ${if (Locale.getDefault() == Locale.FRANCE) "jour" else "day"}${if (nbDays > 1) "s" else ""}"
}

//================================================================================
// Private methods
//================================================================================

private fun isSameDay(cal1: Calendar, cal2: Calendar): Boolean {
    return areSame(cal1, cal2, Calendar.YEAR) && areSame(cal1, cal2, Calendar.MONTH) && areSame(cal1, cal2, Calendar.DAY_OF_MONTH)
}

private fun areSame(cal1: Calendar, cal2: Calendar, field: Int): Boolean {
    return cal1[field] == cal2[field]
}
