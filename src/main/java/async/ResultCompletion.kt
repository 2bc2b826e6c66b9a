/*
 * Acts as a completion callback that takes a nullable Throwable and passes the outcome to the
 * object in holder.b. A null cause hands it deferred.b(), a CancellationException calls
 * cancel(true), and any other cause goes to u.u. Every branch sets holder.d to true first.
 */
package async

import Dd.L_2
import e1.b_2
import java.util.concurrent.CancellationException

class ResultCompletion<T>(
    val holder: b_2<T>,
    val deferred: L_2<T>
) : (Throwable?) -> Unit {
    override fun invoke(cause: Throwable?) {
        when (cause) {
            null -> {
                val value = deferred.b()
                holder.d = true
                val future = holder.b
                // The a, b and c fields are cleared only when holder.b is non-null and its call
                // returns true; otherwise all three stay set.
                if (future != null && future.u.t(value)) {
                    holder.a = null
                    holder.b = null
                    holder.c = null
                }
            }

            is CancellationException -> {
                holder.d = true
                val future = holder.b
                if (future != null && future.u.cancel(true)) {
                    holder.a = null
                    holder.b = null
                    holder.c = null
                }
            }

            else -> {
                holder.d = true
                val future = holder.b
                if (future != null && future.u.u(cause)) {
                    holder.a = null
                    holder.b = null
                    holder.c = null
                }
            }
        }
    }
}
