/*
 * Declares operations to toggle report collection and record messages and exceptions.
 */
package app.log2

interface BugReportingService {
    fun setCollectionEnabled(enabled: Boolean)
    fun log(message: String)
    fun logException(throwable: Throwable)
}
