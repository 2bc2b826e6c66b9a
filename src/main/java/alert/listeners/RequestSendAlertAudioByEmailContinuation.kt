/*
 * Forwards to requestSendAlertAudioByEmail with alert id 0L and null.
 */
package alert.listeners

class RequestSendAlertAudioByEmailContinuation(
    private val service: VeldaLiaService
) {
    suspend operator fun invoke(): Result<Unit> {
        return service.requestSendAlertAudioByEmail(0L, null)
    }
}
