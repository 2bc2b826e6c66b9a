package advicedata

import app.resources.bookmarks.AdviceResource
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * The advice with [adviceId] out of each list [advices] emits; null while the sector holds no such advice.
 */
class AdviceBlocksFlow(
    private val advices: Flow<List<AdviceResource>>,
    private val adviceId: Int,
) : Flow<AdviceResource?> {
    override suspend fun collect(collector: FlowCollector<AdviceResource?>) {
        advices.collect { list -> collector.emit(list.firstOrNull { it.advice.id == adviceId }) }
    }
}
