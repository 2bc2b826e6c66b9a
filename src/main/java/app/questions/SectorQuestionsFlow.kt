/*
 * Turns a flow of the selected sector into a flow of that sector's question and discussion items,
 * one list per sector.
 */
package app.questions

import fr.sytabex.appelles.core.model.resources.QuestionsAndDiscussionItem
import fr.sytabex.appelles.core.model.resources.Sector
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class SectorQuestionsFlow(private val wrapped: Flow<Sector?>) : Flow<List<QuestionsAndDiscussionItem>> {
    override suspend fun collect(collector: FlowCollector<List<QuestionsAndDiscussionItem>>) {
        // A null sector emits an empty list instead of being skipped.
        wrapped.collect { sector ->
            val questionAndDiscussionItems = sector?.questionAndDiscussionItems ?: emptyList()
            collector.emit(questionAndDiscussionItems)
        }
    }
}
