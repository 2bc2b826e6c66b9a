/*
 * Draws one clickable row for a point of interest: a weighted text column, then a bookmark toggle
 * and a trailing arrow icon. The whole surface forwards clicks to onClick with the poi. The
 * bookmark toggle reports the poi and its new checked state to onBookmarkClick. Both callbacks are
 * optional, and a null one makes its click do nothing.
 */
package app.poi.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.unit.dp
import app.bookmark.BookmarkButton
import app.resources.bookmarks.PoiResource
import fr.sytabex.appelles.R
import fr.sytabex.appelles.core.model.resources.Poi

/**
 * Represents a clickable card showing a poi with its types and bookmark state.
 */
@Composable
fun PoiCard(
    modifier: Modifier = Modifier,
    poiResource: PoiResource,
    onBookmarkClick: ((Poi, Boolean) -> Unit)? = null,
    onClick: ((Poi) -> Unit)? = null,
) {
    val poi = poiResource.poi
    Surface(
        onClick = { onClick?.invoke(poi) },
        modifier = modifier,
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(dimensionResource(R.dimen.poi_card_spacing)),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Weight 1 gives the text column all the width left after the button and icon, so
            // those two keep their place at the end of the row.
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(8.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                // A null name still shows as an empty title, while a null subtitle or type list is
                // left out entirely.
                Text(poi.name ?: "", style = MaterialTheme.typography.titleMedium)

                poi.subtitle?.let { Text(it, style = MaterialTheme.typography.bodyMedium) }

                poi.types?.let { PoiTypeRow(it, Arrangement.Start) }
            }

            BookmarkButton(
                checked = poiResource.bookmarked,
                onCheckedChange = { checked -> onBookmarkClick?.invoke(poiResource.poi, checked) },
            )

            // With a null contentDescription, accessibility services treat this arrow as
            // decorative and skip it.
            Icon(
                imageVector = Icons.AutoMirrored.Filled.KeyboardArrowRight,
                contentDescription = null,
                modifier = Modifier.size(dimensionResource(R.dimen.poi_card_icon_size)),
                tint = MaterialTheme.colorScheme.primary,
            )
        }
    }
}
