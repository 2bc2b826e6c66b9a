package app.log2

import com.google.firebase.crashlytics.FirebaseCrashlytics

/**
 * A [BugReportingService] implementation that forwards to the given crash reporting client
 */
class CrashReporter(val delegate: FirebaseCrashlytics) : BugReportingService {

    override fun setCollectionEnabled(enabled: Boolean) {
        delegate.setCrashlyticsCollectionEnabled(enabled)
    }

    override fun log(message: String) {
        delegate.log(message)
    }

    override fun logException(throwable: Throwable) {
        delegate.recordException(throwable)
    }
}
