/*
 * Builds a row of action buttons for a point of interest, each an icon above a label that hands
 * the Poi to an optional caller callback. ActionButton is the shared cell. PoiContactSection
 * places several of them in a Row with weight 1f each, so whichever buttons are present split the
 * width evenly. The call and email buttons appear only when the matching field is non-blank. The
 * directions, website and bookmark buttons are always shown. A null callback leaves its button
 * visible but makes a tap do nothing.
 */
package app.poi.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.AssistantDirection
import androidx.compose.material.icons.filled.ContactPage
import androidx.compose.material.icons.filled.Email
import androidx.compose.material.icons.filled.Phone
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import fr.sytabex.appelles.R
import fr.sytabex.appelles.core.model.resources.Poi
import app.resources.bookmarks.PoiResource
import app.bookmark.BookmarkButton

/**
 * Puts a 56 dp, primary-tinted icon button above a centred small label. Only the icon button fires
 * onClick, because the label has no click handling.
 */
@Composable
fun ActionButton(
    modifier: Modifier = Modifier,
    icon: ImageVector,
    contentDescription: String,
    text: String,
    onClick: () -> Unit
) =
    Column(
        modifier, horizontalAlignment = Alignment.CenterHorizontally
    ) {
        IconButton(onClick = onClick) {
            Icon(
                imageVector = icon,
                contentDescription = contentDescription,
                modifier = Modifier.size(56.dp),
                tint = MaterialTheme.colorScheme.primary
            )
        }
        Text(
            text = text,
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.bodySmall
        )
    }

@Composable
fun PoiContactSection(
    modifier: Modifier = Modifier,
    poiResource: PoiResource,
    onCall: ((Poi) -> Unit)? = null,
    onEmail: ((Poi) -> Unit)? = null,
    onDirections: ((Poi) -> Unit)? = null,
    onWebsite: ((Poi) -> Unit)? = null,
    onBookmark: ((Poi, Boolean) -> Unit)? = null,
) {
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        val poi = poiResource.poi
        // takeIf drops blank values, so a null, empty or whitespace-only phone removes the call
        // button and the remaining buttons share its width.
        poi.phone?.takeIf { it.isNotBlank() }?.let {
            ActionButton(
                modifier = Modifier.weight(1f),
                icon = Icons.Filled.Phone,
                contentDescription = stringResource(
                    R.string.callShop, poi.name ?: ""
                ),
                text = stringResource(R.string.call)
            ) {
                onCall?.invoke(poi)
            }
        }

        poi.email?.takeIf { it.isNotBlank() }?.let {
            ActionButton(
                modifier = Modifier.weight(1f),
                icon = Icons.Filled.Email,
                contentDescription = stringResource(
                    R.string.sendMail,
                    poi.name ?: ""
                ),
                text = stringResource(R.string.sendMailPoi)
            ) {
                onEmail?.invoke(poi)
            }
        }

        // No field is checked before this button or the website button, so both render whatever
        // the Poi holds.
        ActionButton(
            modifier = Modifier.weight(1f),
            icon = Icons.AutoMirrored.Filled.AssistantDirection,
            contentDescription = stringResource(
                R.string.openGPS,
                poi.name ?: ""
            ),
            text = stringResource(R.string.route)
        ) {
            onDirections?.invoke(poi)
        }
        // The same string serves as both the description and the label, and the Poi name is not
        // included.
        ActionButton(
            modifier = Modifier.weight(1f),
            icon = Icons.Filled.ContactPage,
            contentDescription = stringResource(R.string.openWebsite),
            text = stringResource(R.string.openWebsite),
        ) {
            onWebsite?.invoke(poi)
        }
        // The arguments are passed by position: the modifier, the current bookmark flag, the click
        // handler, and 56.dp, which is the value ActionButton uses for its icon.
        BookmarkButton(
            Modifier.weight(1f),
            poiResource.isBookmarked,
            {
                // Sends the inverse of the flag as it is at click time. For example, if
                // isBookmarked is true, the callback receives false.
                onBookmark?.invoke(poi, !poiResource.isBookmarked)
            },
            56.dp
        )
    }
}
