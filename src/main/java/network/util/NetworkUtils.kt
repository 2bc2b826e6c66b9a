package network.util

import fr.sytabex.appelles.core.common.domain.errors.AppEllesDomainErrors
import app.logging.Logging
import com.squareup.moshi.JsonDataException
import java.io.IOException
import java.io.InterruptedIOException
import java.net.SocketTimeoutException
import kotlin.coroutines.cancellation.CancellationException

/**
 * Make a network call and return its [Result].
 * This handles common network exceptions and maps them to app errors.
 * This function is not doing the call in another [kotlinx.coroutines.CoroutineDispatcher],
 * the caller chooses the dispatcher and the result to return by passing the needed function (apiCall).
 */
suspend fun <T> safeApiCall(apiCall: suspend () -> Result<T>, errorMessage: String): Result<T> =
	try {
		// A Result.failure returned by apiCall passes through unchanged; only thrown Exceptions are
		// mapped below, and Errors still propagate.
		apiCall()
	} catch (exception: Exception) {
		when (exception) {
			is CancellationException -> throw exception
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
				// The error message becomes the message and the original exception the cause.
				Result.failure(IOException(errorMessage, exception))
			}
		}
	}
