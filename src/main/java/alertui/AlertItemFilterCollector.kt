package alertui

import app.resources.bookmarks.AlertItemSummary
import kotlinx.coroutines.flow.FlowCollector

// Maps each set of summaries to the summary of the given alert, or null
internal class AlertItemFilterCollector(back: FlowCollector<AlertItemSummary?>, private val alertId: Long) : FlowCollector<Set<AlertItemSummary>> {
    private val downstream: FlowCollector<AlertItemSummary?> = back
    override suspend fun emit(value: Set<AlertItemSummary>) {
        // If several summaries share the alert id, the first in the set's iteration order wins.
        downstream.emit(value.firstOrNull {
            it.alertId == alertId
        })
    }
}
