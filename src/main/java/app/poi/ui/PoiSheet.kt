/*
 * Builds the full-screen sheet for a POI selection: either the detail sheet for one POI or the
 * list of several, with a close icon on top. The State-taking entry reads both states during
 * composition, so it recomposes whenever either one changes, and then hands plain values to
 * PoiSheetContent. A single POI takes priority over the list. When both are null, only the close
 * icon is drawn. The close icon vector is built on first use and kept in a file-level cache.
 */
package app.poi.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.path
import androidx.compose.ui.unit.dp
import fr.sytabex.map.data.PoiSocialNetwork as ShareTarget
import app.resources.bookmarks.PoiResource
import fr.sytabex.appelles.core.model.resources.Poi

/**
 * Thin wrapper that unwraps the two states; it passes every callback through unchanged.
 */
@Composable
fun PoiSheet(
    selectedPoi: State<PoiResource?>,
    selectedPoiList: State<List<PoiResource>?>,
    onOpen: ((Poi) -> Unit)?,
    onDirections: ((Poi) -> Unit)?,
    onCall: ((Poi) -> Unit)?,
    onEmail: ((Poi) -> Unit)?,
    onWebsite: ((Poi) -> Unit)?,
    onBookmark: ((Poi, Boolean) -> Unit)?,
    onShare: ((Poi, ShareTarget?) -> Unit)?,
    onShowOnMap: ((Poi) -> Unit)?,
    onOpenLink: ((Poi) -> Unit)?,
    onClose: () -> Unit,
) = PoiSheetContent(
    poi = selectedPoi.value,
    poiList = selectedPoiList.value,
    onOpen = onOpen,
    onDirections = onDirections,
    onCall = onCall,
    onEmail = onEmail,
    onWebsite = onWebsite,
    onBookmark = onBookmark,
    onShare = onShare,
    onShowOnMap = onShowOnMap,
    onOpenLink = onOpenLink,
    onClose = onClose,
)

/**
 * Stateless form in which all callbacks default to null, so a caller supplies only the ones it
 * needs.
 */
@Composable
fun PoiSheetContent(
    poi: PoiResource?,
    poiList: List<PoiResource>?,
    onOpen: ((Poi) -> Unit)? = null,
    onDirections: ((Poi) -> Unit)? = null,
    onCall: ((Poi) -> Unit)? = null,
    onEmail: ((Poi) -> Unit)? = null,
    onWebsite: ((Poi) -> Unit)? = null,
    onBookmark: ((Poi, Boolean) -> Unit)? = null,
    onShare: ((Poi, ShareTarget?) -> Unit)? = null,
    onShowOnMap: ((Poi) -> Unit)? = null,
    onOpenLink: ((Poi) -> Unit)? = null,
    onClose: (() -> Unit)? = null,
) {
    Surface(
        modifier = Modifier
            .systemBarsPadding()
            .fillMaxHeight()
            .fillMaxWidth(),
    ) {
        // One POI wins over the list even when both are set.
        if (poi != null) {
            // This resolves to another PoiSheet overload that takes a single resource, and the
            // callbacks are forwarded under that overload's parameter names.
            PoiSheet(
                poiResource = poi,
                onDirections = onDirections,
                onCall = onCall,
                onEmail = onEmail,
                onWebsite = onWebsite,
                onFavorite = onBookmark,
                onShare = onShare,
                onOpenDetails = onShowOnMap,
                onDismiss = onOpenLink,
            )
        } else if (poiList != null) {
            // The bookmark callback doubles as each row's select handler.
            PoiList(poiList = poiList, onOpen = onOpen, onSelect = onBookmark)
        }

        // This row is emitted after the content, so the close icon is drawn over it inside the
        // Surface.
        Row(modifier = Modifier.padding(8.dp)) {
            val closeIcon = closeIcon()
            // remember keyed on onClose keeps one click action instance until onClose changes, so
            // clickable is not handed a new lambda on each recomposition.
            Icon(imageVector = closeIcon,
                contentDescription = "close icon",
                modifier = Modifier.clickable(onClick = remember(onClose) { SheetCloseAction(onClose) }))
        }
    }
}

/**
 * Holds the built close icon; it stays null until closeIcon first runs.
 */
private var closeIconCache: ImageVector? = null

private fun closeIcon(): ImageVector {
    // Later calls return the cached vector instead of rebuilding the path.
    closeIconCache?.let { return it }
    val builder = ImageVector.Builder(
        name = "Outlined.Close",
        defaultWidth = 24.dp,
        defaultHeight = 24.dp,
        viewportWidth = 24f,
        viewportHeight = 24f
    )
    // One filled closed path on a 24 by 24 viewport that traces the outline of the close cross.
    builder.path(fill = SolidColor(Color.Black)) {
        moveTo(19f, 6.41f)
        lineTo(17.59f, 5f)
        lineTo(12f, 10.59f)
        lineTo(6.41f, 5f)
        lineTo(5f, 6.41f)
        lineTo(10.59f, 12f)
        lineTo(5f, 17.59f)
        lineTo(6.41f, 19f)
        lineTo(12f, 13.41f)
        lineTo(17.59f, 19f)
        lineTo(19f, 17.59f)
        lineTo(13.41f, 12f)
        lineTo(19f, 6.41f)
        close()
    }
    // Stores the result in the cache before returning it.
    return builder.build().also { closeIconCache = it }
}
