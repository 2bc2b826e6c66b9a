package logging

import com.veldalia.utils.VeldaLiaLog

/**
 * Message dumps: ends the line in the builder with a value and logs it.
 */
object DumpLogger {
    @JvmStatic
    fun dump(builder: StringBuilder, value: Any?) {
        builder.append(value)
        VeldaLiaLog.v(builder.toString())
    }

    @JvmStatic fun appendAndLog(builder: StringBuilder, value: Any?) = dump(builder, value)
    @JvmStatic fun b(builder: StringBuilder, value: Any?) = dump(builder, value)
    @JvmStatic fun log(builder: StringBuilder, value: Any?) = dump(builder, value)
    @JvmStatic fun logWithInt(builder: StringBuilder, value: Any?) = dump(builder, value)
    @JvmStatic fun write(builder: StringBuilder, value: Any?) = dump(builder, value)
}
