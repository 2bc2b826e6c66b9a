package async

import com.veldalia.utils.VeldaLiaLog

/**
 * Message dumps: ends the line in the builder with a long value, logs it and starts the builder
 * of the next line.
 */
object LongAppender {
    @JvmStatic
    fun appendLong(builder: StringBuilder, value: Long, next: String): StringBuilder {
        builder.append(value)
        VeldaLiaLog.v(builder.toString())
        return StringBuilder(next)
    }

    @JvmStatic fun append(builder: StringBuilder, value: Long, next: String) = appendLong(builder, value, next)
    @JvmStatic fun appendLogAndStart(builder: StringBuilder, value: Long, next: String) = appendLong(builder, value, next)
    @JvmStatic fun j(builder: StringBuilder, value: Long, next: String) = appendLong(builder, value, next)
}
