package longdump

import com.veldalia.utils.VeldaLiaLog

/**
 * Logs a label followed by its long value.
 */
object LongDumper {
    @JvmStatic
    fun dump(label: String, value: Long) {
        VeldaLiaLog.v(label + value)
    }

    @JvmStatic fun b(label: String, value: Long) = dump(label, value)
}
