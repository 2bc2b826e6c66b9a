package logging

import com.veldalia.utils.VeldaLiaLog

/**
 * Message dumps: ends the line in the builder with a long value and logs it.
 */
object LongValueLogger {
    @JvmStatic
    fun log(builder: StringBuilder, value: Long) {
        builder.append(value)
        VeldaLiaLog.v(builder.toString())
    }

    @JvmStatic fun appendAndLog(builder: StringBuilder, value: Long) = log(builder, value)
    @JvmStatic fun dump(builder: StringBuilder, value: Long) = log(builder, value)
    @JvmStatic fun e(builder: StringBuilder, value: Long) = log(builder, value)
    @JvmStatic fun logLong(builder: StringBuilder, value: Long) = log(builder, value)
}
