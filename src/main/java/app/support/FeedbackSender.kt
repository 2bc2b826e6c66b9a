package app.support

/**
 * Writes to the app's support team or to a given address through the device's e-mail apps. Each
 * call fails with NoEmailClientApp when no e-mail app can take it.
 */
interface FeedbackSender {
    /** A report about the point of interest [poiId], with the device's details. */
    fun deliverDeviceReport(poiId: String): Result<Unit>

    /** A message to the support team, with the device's details. */
    fun deliverSuggestion(): Result<Unit>

    /** A message to [emailAddress]; fails with InvalidEmail for an address that is not one. */
    fun deliver(emailAddress: String): Result<Unit>
}
