/*
 * Adapts a Play services Task completion to a coroutine continuation, resuming it with a Result
 * that holds either the token string or the failure.
 */
package app.notifications

import app.logging.Logging
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

class FcmTokenListener<TResult>(private val continuation: Continuation<Result<String>>) : OnCompleteListener<TResult> {
    override fun onComplete(task: Task<TResult>) {
        continuation.resume(if (!task.isSuccessful) {
            Logging.error("Fetching FCM registration token failed", task.exception)
            // With no exception on the task, a generic Exception is created so the failure Result
            // always carries a throwable.
            Result.failure(task.exception ?: Exception("Fetching FCM registration token failed"))
        } else {
            // Get new FCM registration token
            val fcmToken = task.result as String
            Result.success(fcmToken)
        })
    }
}
