package async

import app.serialization.AppendHelper

/**
 * Message dumps: ends the line in the builder with a long value, logs it and starts the builder
 * of the next line.
 */
object LongAppender {
    @JvmStatic
    fun appendLong(builder: StringBuilder, value: Long, next: String): StringBuilder = AppendHelper.append(builder, value, next)

    @JvmStatic fun append(builder: StringBuilder, value: Long, next: String) = appendLong(builder, value, next)
    @JvmStatic fun appendLogAndStart(builder: StringBuilder, value: Long, next: String) = appendLong(builder, value, next)
}
