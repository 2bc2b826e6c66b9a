/*
 * Draws one alert-history entry as a card with the sender's avatar, name, the alert time, an
 * optional qualification badge and trailing action icons. The card and every icon report back
 * through callbacks that all receive the same summary, so the caller decides what open, delete and
 * download do. The isOngoing flag drives three separate choices: the highlighted border, hiding
 * the delete icon and showing the ongoing indicator in its place.
 */
package alerts.history

import alerts.R
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Download
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import app.resources.bookmarks.AlertItemSummary
import app.alert3.AlertType
import theme.QualificationStyle
import app.ui.common.Avatar
import widgets.OngoingAlertIcon
import app.ui.common.TextCard
import java.text.DateFormat

@Composable
fun AlertItem(
    modifier: Modifier = Modifier,
    alertItemSummary: AlertItemSummary,
    onClick: (AlertItemSummary) -> Unit,
    onDeleteClick: (AlertItemSummary) -> Unit,
    onDownloadClick: (AlertItemSummary) -> Unit,
) {
    // This formats only the time of day, not the calendar date, in the default locale's short
    // style. It is rebuilt on every recomposition.
    val dateFormatter = DateFormat.getTimeInstance(DateFormat.SHORT)
    // Determine label/color based on qualification
    val qualificationStyle = when (alertItemSummary.qualification) {
        // Because this when is used as a value it must cover every case, so a new AlertType value
        // needs a branch here or the code will not compile.
        AlertType.URGENCY -> QualificationStyle.Warning
        AlertType.PREVENTION -> QualificationStyle.Advisory
        AlertType.TEST -> QualificationStyle.Test
        AlertType.ERROR -> QualificationStyle.Recovery
        // A null qualification gives a null style, which hides the badge further down.
        null -> null
    }
    // The whole card opens the alert. Only ongoing alerts get the 2dp border in the ongoing
    // colour, and all others get no border.
    Card(
        modifier = modifier.clickable { onClick(alertItemSummary) },
        colors = CardDefaults.cardColors(
            containerColor = MaterialTheme.colorScheme.surface,
            contentColor = MaterialTheme.colorScheme.onSurface,
            disabledContainerColor = Color.Unspecified,
            disabledContentColor = Color.Unspecified,
        ),
        border = if (alertItemSummary.isOngoing)
            BorderStroke(
                width = 2.dp,
                color = colorResource(R.color.ongoing_alert_border)
            )
        else null
    ) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(dimensionResource(R.dimen.item_spacing)),
            horizontalArrangement = Arrangement.spacedBy(dimensionResource(R.dimen.item_spacing)),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Avatar(
                imageUrl = alertItemSummary.userPhotoUrl,
                name = alertItemSummary.userName,
            )
            // Weight 1f gives the text column all the width left after the avatar and icons, which
            // keeps the icons at the row's end.
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(dimensionResource(R.dimen.text_spacing))
            ) {
                Text(
                    text = alertItemSummary.userName,
                    fontWeight = FontWeight.Medium,
                    style = MaterialTheme.typography.titleLarge,
                )
                Text(
                    text = dateFormatter.format(alertItemSummary.date),
                    fontWeight = FontWeight.Medium,
                    style = MaterialTheme.typography.titleMedium,
                )
                // The badge text and colour both come from the same style, so each qualification
                // keeps a matching label and colour.
                if (qualificationStyle != null)
                    TextCard(
                        text = stringResource(qualificationStyle.labelRes),
                        color = colorResource(qualificationStyle.colorRes),
                    )
            }
            // The download icon appears only when the summary allows a download.
            if (alertItemSummary.canDownload) {
                Icon(
                    imageVector = Icons.Filled.Download,
                    contentDescription = stringResource(R.string.content_description_download),
                    modifier = Modifier.size(32.dp).clickable { onDownloadClick(alertItemSummary) },
                    tint = MaterialTheme.colorScheme.primary,
                )
            }
            // Ongoing alerts never show a delete icon. Their indicator calls the same onClick as
            // the card, so in that state both targets open the alert.
            if (!alertItemSummary.isOngoing) {
                Icon(
                    imageVector = Icons.Filled.Delete,
                    contentDescription = stringResource(R.string.content_description_delete),
                    modifier = Modifier.size(32.dp).clickable { onDeleteClick(alertItemSummary) },
                    tint = MaterialTheme.colorScheme.primary,
                )
            } else
                OngoingAlertIcon(
                    modifier = Modifier.size(32.dp),
                    onClick = { onClick(alertItemSummary) }
                )
        }
    }
}
