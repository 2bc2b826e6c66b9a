package A

import com.veldalia.utils.VeldaLiaLog

/**
 * Logs an error made of a text, a value and the text that follows it, e.g. a handler's unknown
 * event type.
 */
object AppLogger {
    @JvmStatic
    fun e(before: String, value: Any?, after: String) {
        VeldaLiaLog.e(before + value + after)
    }

    @JvmStatic fun report(before: String, value: Any?, after: String) = e(before, value, after)
}
