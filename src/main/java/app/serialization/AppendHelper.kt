package app.serialization

import com.veldalia.utils.VeldaLiaLog
import fr.sytabex.appelles.core.common.domain.errors.AppEllesDomainErrors

object AppendHelper {
    /**
     * Message dumps: ends the line in [builder] with [value], logs it and starts the builder of
     * the next line with [next].
     */
    @JvmStatic
    fun append(builder: StringBuilder, value: Any?, next: String): StringBuilder {
        builder.append(value)
        VeldaLiaLog.v(builder.toString())
        return StringBuilder(next)
    }

    @JvmStatic fun appendInt(builder: StringBuilder, value: Any?, next: String) = append(builder, value, next)
    @JvmStatic fun appendLogAndStart(builder: StringBuilder, value: Any?, next: String) = append(builder, value, next)

    /** The failed result of a use case called without its parameters. */
    fun <T> missingParams(): Result<T> = Result.failure(AppEllesDomainErrors.InvalidParameters())

    fun <T> invalidParamsFailure(): Result<T> = missingParams()
}
