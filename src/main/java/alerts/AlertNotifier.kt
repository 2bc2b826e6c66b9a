package alerts

import com.veldalia.utils.VeldaLiaLog

/**
 * Logs a label followed by its value, at debug level.
 */
object AlertNotifier {
    @JvmStatic
    fun log(label: String, value: Any?) {
        VeldaLiaLog.d(label + value)
    }

    @JvmStatic fun alert(label: String, value: Any?) = log(label, value)
    @JvmStatic fun concat(label: String, value: Any?) = log(label, value)
    @JvmStatic fun debug(label: String, value: Any?) = log(label, value)
    @JvmStatic fun logValue(label: String, value: Any?) = log(label, value)
    @JvmStatic fun logWithValue(label: String, value: Any?) = log(label, value)
    @JvmStatic fun notify(label: String, value: Any?) = log(label, value)
    @JvmStatic fun report(label: String, value: Any?) = log(label, value)
}
