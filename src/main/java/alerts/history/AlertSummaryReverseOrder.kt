/*
 * The same newest-first date ordering as AlertSummaryReverseComparator, kept as a separate object.
 */
package alerts.history

import app.resources.bookmarks.AlertItemSummary
import java.util.Comparator

object AlertSummaryReverseOrder : Comparator<AlertItemSummary> {
    override fun compare(
        a: AlertItemSummary,
        b: AlertItemSummary,
    ): Int = compareValues(b.date, a.date)
}
