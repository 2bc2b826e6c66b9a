package valuedump

import com.veldalia.utils.VeldaLiaLog

/**
 * Logs a label followed by its numeric value.
 */
object DumpValueFormatter {
    @JvmStatic
    fun dump(label: String, value: Any?) {
        VeldaLiaLog.v(label + value)
    }

    @JvmStatic fun dumpValue(label: String, value: Any?) = dump(label, value)
    @JvmStatic fun f(label: String, value: Any?) = dump(label, value)
    @JvmStatic fun format(label: String, value: Any?) = dump(label, value)
    @JvmStatic fun logValue(label: String, value: Any?) = dump(label, value)
}
