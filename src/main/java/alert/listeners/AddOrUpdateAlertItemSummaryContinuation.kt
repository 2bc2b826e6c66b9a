/*
 * Wraps one suspending call to the service's summary update, always passing null.
 */
package alert.listeners

/**
 * Runs [VeldaLiaService.addOrUpdateAlertItemSummary]
 */
class AddOrUpdateAlertItemSummaryContinuation(private val service: VeldaLiaService) {

    suspend fun invokeSuspend() = service.addOrUpdateAlertItemSummary(null)
}
