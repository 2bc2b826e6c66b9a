/*
 * Lists the widget presentation as a vertical lazy column: an icon header, one row per widget
 * taken from the activity, then a divider, spaced by a dimension resource.
 */
package fr.sytabex.settings.ui.widgets

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import app.widget.WidgetComposables
import app.widget.WidgetListItemContent
import fr.sytabex.settings.R

@Composable
internal fun WidgetsListContent(
    activity: WidgetsPresentationActivity,
) {
    LazyColumn(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(dimensionResource(R.dimen.widget_list_spacing)),
    ) {
        item(content = WidgetComposables.IconItem)

        // Reading value forces the activity's lazy list on first composition; with its three
        // widgets the column holds five rows.
        val items = activity.widgets.value
        items(items.size) { index ->
            with(WidgetListItemContent(items)) { invoke(index) }
        }

        item(content = WidgetComposables.DividerItem)
    }
}
