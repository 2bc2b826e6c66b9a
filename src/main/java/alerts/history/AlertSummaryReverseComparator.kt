/*
 * Orders summaries by date, newest first, by swapping the arguments to compareValues.
 */
package alerts.history

import app.resources.bookmarks.AlertItemSummary
import java.util.Comparator

object AlertSummaryReverseComparator : Comparator<AlertItemSummary> {
    override fun compare(
        a: AlertItemSummary,
        b: AlertItemSummary,
    ): Int = compareValues(b.date, a.date)
}
