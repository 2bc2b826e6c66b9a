/*
 * Forwards to requestConnectUser, passing null for all three arguments.
 */
package alert.listeners

class RequestConnectUserContinuation(
    private val service: VeldaLiaService
) {
    suspend operator fun invoke(): Result<Unit> {
        return service.requestConnectUser(null, null, null)
    }
}
