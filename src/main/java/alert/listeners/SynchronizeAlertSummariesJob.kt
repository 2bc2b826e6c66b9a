/*
 * Fetches the alert summary list from the core, reports each summary concurrently on the IO
 * dispatcher, and writes the successfully reported results into the service's alert summary state.
 */
package alert.listeners

import app.alerts2.ReportAlertSummaryParams
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.withContext

class SynchronizeAlertSummariesJob(private val service: VeldaLiaService) {
    suspend fun run() {
        val alertSummaries = service.veldaLiaCore.getAlertSummaryList()
        withContext(service.dispatchers.ioDispatcher) {
            val alertListStateFlow = service.alertSummaries

            // Report every summary in parallel and keep only the successful results
            val updatedAlertSummaries = alertSummaries.map { summary ->
                async {
                    service.alertUseCases.execute(ReportAlertSummaryParams(summary))
                }
            }.awaitAll().mapNotNull { it.getOrNull() }

            // Failed reports are dropped, so their summaries vanish from the state. An empty fetch
            // sets an empty set. toSet also collapses equal results.
            alertListStateFlow.value = updatedAlertSummaries.toSet()
        }
    }
}
