/*
 * Forwards to requestStartAlert with a null argument.
 */
package alert.listeners

class RequestStartAlertContinuation(
    private val service: VeldaLiaService
) {
    suspend operator fun invoke(): Result<Unit> {
        return service.requestStartAlert(null)
    }
}
