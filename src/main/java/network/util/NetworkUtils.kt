package network.util

import fr.sytabex.appelles.core.common.domain.errors.AppEllesDomainErrors
import app.logging.Logging
import com.squareup.moshi.JsonDataException
import java.io.IOException
import java.io.InterruptedIOException
import java.net.SocketTimeoutException

/**
 * Make a network call and return its [Result].
 * This handles common network exceptions and maps them to app errors.
 * This function is not doing the call in another [kotlinx.coroutines.CoroutineDispatcher],
 * the caller chooses the dispatcher and the result to return by passing the needed function (block).
 */
suspend fun <T> safeApiCall(block: suspend () -> Result<T>, endpointName: String): Result<T> =
	try {
		// A Result.failure returned by block passes through unchanged; only thrown Exceptions are
		// mapped below, and Errors still propagate.
		block()
	} catch (exception: Exception) {
		when (exception) {
			// Treat socket timeout as server unreachable
			is SocketTimeoutException, is InterruptedIOException -> {
				Logging.e(exception)
				// Any interrupted I/O, timeouts included, is reported as unreachable.
				Result.failure(AppEllesDomainErrors.WebServiceUnreachable())
			}
			// Moshi exception, as we use moshi
			is JsonDataException -> {
				Logging.d(exception.message)
				Logging.e(AppEllesDomainErrors.WebServiceDataConversionError())
				Result.failure(AppEllesDomainErrors.WebServiceDataConversionError())
			}
			// Map all other exceptions to IOExceptions
			else -> {
				Logging.e(exception)
				// The endpoint name becomes the message and the original exception the cause.
				Result.failure(IOException(endpointName, exception))
			}
		}
	}
