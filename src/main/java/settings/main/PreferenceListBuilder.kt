/*
 * Fills a LazyListScope with one item for each category. Every item's content type comes from
 * ItemKeyLambda with NullKeyFunction, so it is null throughout, and PreferenceItemContent draws
 * each row.
 */
package settings.main

import androidx.compose.foundation.lazy.LazyListScope
import app.preference.Preference
import app.preference.PreferenceCategory

internal class PreferenceListBuilder
(
    private val categories: List<PreferenceCategory>,
    private val onPreferenceClick: (Preference) -> Unit
) : (LazyListScope) -> Unit
{
    override fun invoke(scope: LazyListScope)
    {
        val size = categories.size

        scope.items(
            count = size,
            contentType = ItemKeyLambda(categories, NullKeyFunction),
            itemContent = { index -> PreferenceItemContent(categories, onPreferenceClick, index) }
        )
    }
}
