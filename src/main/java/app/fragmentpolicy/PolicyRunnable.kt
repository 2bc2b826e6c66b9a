/*
 * Runs one of several deferred actions picked by id, casting the two untyped arguments to what
 * that action needs. Id 0 logs a fragment policy violation and rethrows it. Id 1 passes a
 * Callable's value to completer.t, or its exception to completer.u. Id 2 adds the record c returns
 * to the list b, and any other id passes arg2 to arg1.a.
 */
package app.fragmentpolicy

import L6.f_2
import U6.e_2
import X5.j_2
import android.util.Log
import androidx.fragment.app.strictmode.Violation
import java.util.concurrent.Callable

/**
 * The arguments must match the id, because a mismatch throws ClassCastException only when run
 * executes.
 */
class PolicyRunnable(
    private val arg1: Any?,
    private val id: Int,
    private val arg2: Any?,
) : Runnable {
    @Suppress("UNCHECKED_CAST")
    override fun run() {
        when (this.id) {
            0 -> {
                val violationClass = this.arg1 as String
                val violation = this.arg2 as Violation
                Log.e("FragmentStrictMode", "Policy violation with PENALTY_DEATH in $violationClass", violation)
                throw violation
            }
            1 -> {
                val callable = this.arg1 as Callable<*>
                val completer = this.arg2 as j_2.b_2<Any?>
                try {
                    val value = callable.call()
                    completer.t(value)
                } catch (e: Exception) {
                    completer.u(e)
                }
            }
            2 -> {
                val registry = this.arg1 as f_2
                val lifecycleOwner = this.arg2 as N6.j_2
                val callbackRecord = registry.c(lifecycleOwner)
                // A null from c adds nothing to b.
                if (callbackRecord != null) {
                    registry.b.add(callbackRecord)
                }
            }
            else -> {
                val takePhotoRequest = this.arg1 as U6.f_2
                val input = this.arg2 as e_2
                takePhotoRequest.a(input)
            }
        }
    }
}
