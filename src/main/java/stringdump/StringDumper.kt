/*
 * Logs a label and a value, joined, at verbose level through VeldaLiaLog; every other method
 * forwards to dump unchanged.
 */
package stringdump

import com.veldalia.utils.VeldaLiaLog

/**
 * Logs a label followed by its value.
 */
object StringDumper {
    @JvmStatic
    fun dump(label: String, value: Any?) {
        // String concatenation turns a null value into the text "null", so a null never fails
        // here.
        VeldaLiaLog.v(label + value)
    }

    @JvmStatic fun dumpString(label: String, value: Any?) = dump(label, value)
    /**
     * The aliases differ only in name; a call through any of them logs the same line.
     */
    @JvmStatic fun dumpValue(label: String, value: Any?) = dump(label, value)

    // as alerts.AlertNotifier, valuedump.DumpValueFormatter and longdump.LongDumper (type aliases of this object) are called
    @JvmStatic fun alert(label: String, value: Any?) = dump(label, value)
    @JvmStatic fun concat(label: String, value: Any?) = dump(label, value)
    @JvmStatic fun debug(label: String, value: Any?) = dump(label, value)
    @JvmStatic fun format(label: String, value: Any?) = dump(label, value)
    @JvmStatic fun log(label: String, value: Any?) = dump(label, value)
    @JvmStatic fun logValue(label: String, value: Any?) = dump(label, value)
    @JvmStatic fun logWithValue(label: String, value: Any?) = dump(label, value)
    @JvmStatic fun notify(label: String, value: Any?) = dump(label, value)
    @JvmStatic fun report(label: String, value: Any?) = dump(label, value)
}
