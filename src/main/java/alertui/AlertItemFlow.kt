package alertui

import app.resources.bookmarks.AlertItemSummary
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

// Maps each set of summaries to the summary of the given alert, or null
internal class AlertItemFlow(
    private val source: Flow<Set<AlertItemSummary>>,
    private val alertId: Long,
) : Flow<AlertItemSummary?> {
    /**
     * Emits once per incoming set, including null when the alert is missing; nothing is
     * deduplicated.
     */
    override suspend fun collect(collector: FlowCollector<AlertItemSummary?>) {
        source.collect(AlertItemFilterCollector(collector, alertId))
    }
}
