package logtext

import com.veldalia.utils.VeldaLiaLog

/**
 * Message dumps: logs a finished header line and starts the builder of the next line.
 */
object LogTextBuilder {
    @JvmStatic
    fun begin(header: String, next: String): StringBuilder {
        VeldaLiaLog.v(header)
        return StringBuilder(next)
    }

    @JvmStatic fun build(header: String, next: String) = begin(header, next)
    @JvmStatic fun buildHeader(header: String, next: String) = begin(header, next)
    @JvmStatic fun logAndStart(header: String, next: String) = begin(header, next)
    @JvmStatic fun start(header: String, next: String) = begin(header, next)
}
