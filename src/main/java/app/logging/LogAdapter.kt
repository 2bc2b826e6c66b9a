package app.logging

import app.log.LogTree
import app.log2.BugReportingService

// Forwards log output to the bug reporting service.
class LogAdapter(private val delegate: BugReportingService) : LogTree.LogListener {
    override fun onLog(message: String, tr: Throwable?) {
        delegate.log(message)
        // The message is always sent; the throwable only when one is attached.
        if (tr != null) {
            delegate.logException(tr)
        }
    }
}
