package app.log2

import Y5.e_2
import c6.v_2

/**
 * A [BugReportingService] implementation that forwards to the given crash reporting client
 */
class CrashReporter(val delegate: e_2) : BugReportingService {

    override fun setCollectionEnabled(enabled: Boolean) {
        delegate.c(enabled)
    }

    override fun log(message: String) {
        val core = delegate.a
        // Wall-clock milliseconds since core.d; for example, 1500 when core.d was set 1.5 s
        // earlier.
        val elapsedMillis = System.currentTimeMillis() - core.d
        val controller = core.g
        // hands the message, with the elapsed time, to the controller
        controller.e.a(v_2(controller, elapsedMillis, message))
    }

    override fun logException(throwable: Throwable) {
        delegate.b(throwable)
    }
}
