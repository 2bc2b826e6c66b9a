/*
 * Title line above the POI list that shows how many items the list holds, using a formatted string
 * resource.
 */
package app.poi.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.resources.bookmarks.PoiResource
import fr.sytabex.appelles.R

@Composable
fun PoiListHeader(items: List<PoiResource>) {
    // The item count is passed as the format argument, so the string resource has to take one
    // numeric placeholder.
    Text(
        text = stringResource(R.string.poi_list_count, items.size),
        modifier = Modifier.padding(top = 8.dp),
        style = MaterialTheme.typography.titleLarge,
    )
}
