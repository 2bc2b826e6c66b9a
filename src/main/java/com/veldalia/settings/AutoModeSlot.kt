/*
 * Holds one weekly time window (start and end hour and minute plus seven weekday flags) and
 * reports whether the current moment falls inside it and when it next starts or ends. currentlyOn
 * and nextDate each take a GregorianCalendar set to now, overwrite its time fields with the slot's
 * hour and minute, and compare the result against now. nextDate then moves forward to the next
 * enabled weekday through getDaysToAddFrom. Day flags can be set from Calendar constants or from
 * Monday-based indices. The companion object loads and saves the slot list as JSON through
 * VeldaLiaSettingsProxy with Moshi, and builds localized day names once when the class loads.
 */
package com.veldalia.settings

import com.squareup.moshi.Types
import com.veldalia.utils.VeldaLiaJson
import com.veldalia.utils.VeldaLiaLog
import java.io.IOException
import java.text.DateFormatSymbols
import java.util.Calendar
import java.util.Calendar.FRIDAY
import java.util.Calendar.MONDAY
import java.util.Calendar.SATURDAY
import java.util.Calendar.SUNDAY
import java.util.Calendar.THURSDAY
import java.util.Calendar.TUESDAY
import java.util.Calendar.WEDNESDAY
import java.util.Date
import java.util.GregorianCalendar

/**
 * Represents a veldalia mode period (start/end time + which days it is activated)
 */
@Suppress("unused")
class AutoModeSlot {
    var enabled = true
    var startHour = 8
    var startMinute = 0
    var endHour = 17
    var endMinute = 30
    var monday = true
    var tuesday = true
    var wednesday = true
    var thursday = true
    var friday = true
    var saturday = false
    var sunday = false

    val startTime: String
        get() = formatTime(startHour, startMinute)

    val endTime: String
        get() = formatTime(endHour, endMinute)

    private fun formatTime(hour: Int, min: Int): String {
        return String.format("%02d", hour) + ":" + String.format("%02d", min)
    }

    /**
     * Is the slot active for current time
     */
    fun currentlyOn(): Boolean {
        // A slot whose start is later than its end is an error and never reports on. For example,
        // 22:00 to 06:00 gives 2200 > 600, so a window that crosses midnight is rejected here.
        if (error) {
            return false
        }
        if (!enabled) { // This slot is not activated
            return false
        }
        val cal: Calendar = GregorianCalendar()
        val todayActivated: Boolean
        when (cal[Calendar.DAY_OF_WEEK]) {
            MONDAY -> todayActivated = monday
            TUESDAY -> todayActivated = tuesday
            WEDNESDAY -> todayActivated = wednesday
            THURSDAY -> todayActivated = thursday
            FRIDAY -> todayActivated = friday
            SATURDAY -> todayActivated = saturday
            SUNDAY -> todayActivated = sunday
            else -> {
                return false
            }
        }
        if (!todayActivated) {
            return false
        }
        // Now is captured before the calendar fields are overwritten, because the same calendar is
        // reused to build the start and end instants on today's date.
        val date = cal.time
        cal[Calendar.HOUR_OF_DAY] = startHour
        cal[Calendar.MINUTE] = startMinute
        cal[Calendar.SECOND] = 0
        cal[Calendar.MILLISECOND] = 0
        if (date.before(cal.time)) {
            return false
        }
        // SECOND and MILLISECOND are still zero from the start step, so the end is inclusive only
        // at hh:mm:00.000. With an end of 17:30, the time 17:30:00 counts as on and 17:30:01 does
        // not.
        cal[Calendar.HOUR_OF_DAY] = endHour
        cal[Calendar.MINUTE] = endMinute
        return !date.after(cal.time)
    }

    private fun nextDate(hour: Int, min: Int): Date? {
        val cal: Calendar = GregorianCalendar()
        val now = cal.time
        cal[Calendar.HOUR_OF_DAY] = hour
        cal[Calendar.MINUTE] = min
        cal[Calendar.SECOND] = 0
        cal[Calendar.MILLISECOND] = 0
        // If today's hh:mm has already passed, the candidate moves to tomorrow, so the result is
        // never in the past. A target exactly equal to now stays today.
        if (cal.time.before(now)) {
            cal.add(Calendar.DAY_OF_YEAR, 1)
        }
        val currentDay: Int = cal[Calendar.DAY_OF_WEEK]
        // From the candidate day, skip ahead to the nearest enabled weekday. For example, a Friday
        // candidate with only Monday enabled adds 3 days.
        val daysToAdd: Int? = getDaysToAddFrom(currentDay)
        // This is null only when all seven day flags are false.
        if (null == daysToAdd) { // No date => should never happen
            return null
        }
        cal.add(Calendar.DAY_OF_YEAR, daysToAdd)
        return cal.time
    }

    // Find days to add for all days of week from current day until next day activated
    // Should be less than 7 days !!!
    private fun getDaysToAddFrom(currentDay: Int): Int? {
        var currentDay = currentDay
        // Scans at most seven days and returns 0 when currentDay itself is enabled. Calendar
        // numbers the days from SUNDAY (1) to SATURDAY (7), so Saturday wraps back to Sunday
        // instead of incrementing.
        for (daysToAdd in 0..6) {
            val dayActivated = when (currentDay) {
                SUNDAY -> sunday
                MONDAY -> monday
                TUESDAY -> tuesday
                WEDNESDAY -> wednesday
                THURSDAY -> thursday
                FRIDAY -> friday
                SATURDAY -> saturday
                else -> false
            }
            if (dayActivated) {
                return daysToAdd
            }
            if (currentDay == SATURDAY) {
                currentDay = SUNDAY
            } else {
                currentDay = currentDay + 1
            }
        }
        return null
    }

    /**
     * Each flag is true only if the list contains its Calendar constant. Days that are absent are
     * cleared, and null or out-of-range entries have no effect.
     */
    fun setSelectedDaysUsingCalendarValues(calendarValues: List<Int?>) {
        monday = calendarValues.contains(MONDAY)
        tuesday = calendarValues.contains(TUESDAY)
        wednesday = calendarValues.contains(WEDNESDAY)
        thursday = calendarValues.contains(THURSDAY)
        friday = calendarValues.contains(FRIDAY)
        saturday = calendarValues.contains(SATURDAY)
        sunday = calendarValues.contains(SUNDAY)
    }

    fun nextStartDate(): Date? {
        return nextDate(startHour, startMinute)
    }

    fun nextEndDate(): Date? {
        return nextDate(endHour, endMinute)
    }

    // Indices of the selected days, Monday being 0
    var selectedDaysIndices: IntArray
        set(value) {
            // Indices run from 0 for Monday to 6 for Sunday. Other values are ignored, and any
            // index that is absent clears that day.
            monday = value.contains(0)
            tuesday = value.contains(1)
            wednesday = value.contains(2)
            thursday = value.contains(3)
            friday = value.contains(4)
            saturday = value.contains(5)
            sunday = value.contains(6)
        }
        get() {
            // Returns the enabled days' indices in ascending order. For example, with only Monday
            // and Wednesday enabled the result is [0, 2].
            val days = listOf(monday, tuesday, wednesday, thursday, friday, saturday, sunday)
            return days
                    .mapIndexed { index, b ->
                        if (b) {
                            return@mapIndexed index
                        } else {
                            return@mapIndexed -1
                        }
                    }
                    .filter { it >= 0 }
                    .toIntArray()
        }

    /**
     * The indices are used directly into mShortDays, which uses the same Monday-first order. For
     * example, [0, 2] joins two short names with ", ".
     */
    @get:Throws(IOException::class)
    val selectedDays: String
        get() = selectedDaysIndices.joinToString(separator = ", ") { mShortDays[it] }

    /**
     * Times are compared as hhmm numbers, so 08:00 becomes 800 and 17:30 becomes 1730. Equal start
     * and end does not count as an error.
     */
    val error: Boolean
        get() = startHour * 100 + startMinute > endHour * 100 + endMinute

    companion object {
        private val mWeekDays = DateFormatSymbols().weekdays
        private val mShortWeekDays = DateFormatSymbols().shortWeekdays

        // Monday first, Sunday last
        val mDays: List<String>

        // For GUI
        private val mShortDays: Array<String>

        @JvmStatic
        val slots: Array<AutoModeSlot>? get() {
            // Returns null when the setting is absent, empty or fails to parse. A parse failure is
            // logged and also reported together with the offending JSON.
            val json = VeldaLiaSettingsProxy.autoModeSlots()
            var ret: Array<AutoModeSlot>? = null
            if (json != null) {
                VeldaLiaLog.d("Trying to parse json as a list of objects : $json")
                var list: List<AutoModeSlot>? = null
                if (json.isNotEmpty()) {
                    try {
                        val type = Types.newParameterizedType(List::class.java, AutoModeSlot::class.java)
                        list = VeldaLiaJson.moshi.adapter<List<AutoModeSlot>>(type).fromJson(json)
                    } catch (e: Exception) {
                        VeldaLiaLog.e("Can't convert json to list of object", e)
                        VeldaLiaJson.sendJsonParsingError(e, json)
                        list = null
                    }
                }
                if (list != null) {
                    ret = list.toTypedArray()
                }
            }
            return ret
        }

        fun saveSlots(slots: Array<AutoModeSlot?>?) {
            var json: String? = null
            if (slots != null) {
                try {
                    // If serialization fails, json stays null and null is still stored below,
                    // exactly as when slots is null.
                    json = VeldaLiaJson.moshi.adapter(Array<AutoModeSlot?>::class.java).toJson(slots)
                } catch (e: Exception) {
                    println(e.message)
                    VeldaLiaLog.e("Can't convert object to json", e)
                }
            }
            VeldaLiaSettingsProxy.autoModeSlots(json)
        }

        /**
         * The DateFormatSymbols arrays come from the default locale and are indexed by Calendar
         * constants, with Sunday first. This block reorders them to start on Monday and
         * capitalizes the first character; the short names also get a leading dot.
         */
        init {
            // full day names (e.g. "Monday")
            mDays = arrayOf(mWeekDays[MONDAY], mWeekDays[TUESDAY], mWeekDays[WEDNESDAY], mWeekDays[THURSDAY], mWeekDays[FRIDAY], mWeekDays[SATURDAY], mWeekDays[SUNDAY])
                    .map { it.replaceFirstChar { it.uppercase() } }

            // short day names
            mShortDays = arrayOf(mShortWeekDays[MONDAY], mShortWeekDays[TUESDAY], mShortWeekDays[WEDNESDAY], mShortWeekDays[THURSDAY], mShortWeekDays[FRIDAY], mShortWeekDays[SATURDAY], mShortWeekDays[SUNDAY])
                    .map { it.replaceFirstChar { it.uppercase() } }
                    .map { ".$it" }
                    .toTypedArray()
        }
    }
}
