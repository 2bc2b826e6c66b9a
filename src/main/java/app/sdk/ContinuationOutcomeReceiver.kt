package app.sdk

import android.os.OutcomeReceiver
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/**
 * An adapter [OutcomeReceiver] that uses the given [continuation] in its
 * callback in a "1-shot", single-arg function call manner.
 */
class ContinuationOutcomeReceiver<T : Any?, E : Throwable?>(
    private val continuation: Continuation<T>
) : AtomicBoolean(), OutcomeReceiver<T, E> {

    override fun onError(error: E & Any) {
        // Only the first outcome wins the false-to-true swap and later callbacks are dropped,
        // since resuming a continuation twice throws.
        if (compareAndSet(false, true)) {
            continuation.resumeWithException(error)
        }
    }

    override fun onResult(result: T) {
        if (compareAndSet(false, true)) {
            continuation.resume(result)
        }
    }

    /**
     * Reports whether an outcome has already been delivered.
     */
    override fun toString(): String = "ContinuationOutcomeReceiver(outcomeReceived = ${get()})"
}
