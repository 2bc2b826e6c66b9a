/*
 * Renders a panel of avatar actions: a heading, then tappable rows to replace the avatar from the
 * camera or the gallery, and a delete row behind a divider shown only while the avatar URL State
 * holds a non-null value. Each row just invokes its callback on tap. The composable keeps no state
 * and does no image work, leaving that to the caller's lambdas. Because avatarUrl.value is read
 * during composition, setting it to null or back redraws the column and removes or restores the
 * delete row.
 */
package app.account.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CameraAlt
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.PhotoLibrary
import androidx.compose.material3.Divider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource

@Composable
fun AvatarEditor(
    modifier: Modifier = Modifier,
    avatarUrl: State<String?>,
    onCameraClick: () -> Unit,
    onGalleryClick: () -> Unit,
    onDeleteClick: () -> Unit
) {
    // Captured once so the surface background and all three icon tints come from the same theme
    // palette.
    val colors = MaterialTheme.colorScheme

    Surface(color = colors.background) {
        // The caller's modifier applies only to this column, while each row builds on a fresh
        // Modifier, so outside sizing or padding never reaches individual rows. Spacing between
        // the heading and the rows, and between each icon and its label, uses the same space_4
        // dimension.
        Column(
            modifier = modifier
                .fillMaxWidth()
                .padding(dimensionResource(R.dimen.space_4)),
            horizontalAlignment = Alignment.Start,
            verticalArrangement = Arrangement.spacedBy(dimensionResource(R.dimen.space_4))
        ) {
            Text(
                text = stringResource(R.string.change_avatar_MSG),
                style = MaterialTheme.typography.headlineSmall
            )

            // fillMaxWidth comes before clickable, so the tap target spans the full row width
            // rather than just the icon and label.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable { onCameraClick() },
                horizontalArrangement = Arrangement.spacedBy(dimensionResource(R.dimen.space_4)),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // A null contentDescription marks the icon as decorative for accessibility, since
                // the Text beside it carries the meaning.
                Icon(
                    imageVector = Icons.Filled.CameraAlt,
                    contentDescription = null,
                    tint = colors.onBackground
                )

                Text(
                    text = stringResource(R.string.replace_from_camera_MSG),
                    style = MaterialTheme.typography.bodyMedium
                )
            }

            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable { onGalleryClick() },
                horizontalArrangement = Arrangement.spacedBy(dimensionResource(R.dimen.space_4)),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Icon(
                    imageVector = Icons.Filled.PhotoLibrary,
                    contentDescription = null,
                    tint = colors.onBackground
                )

                Text(
                    text = stringResource(R.string.replace_from_gallery_MSG),
                    style = MaterialTheme.typography.bodyMedium
                )
            }

            // Deleting is only offered when an avatar is set
            if (avatarUrl.value != null) {
                // The divider sits inside the condition, so it appears and disappears together
                // with the delete row.
                Divider()
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable { onDeleteClick() },
                    horizontalArrangement = Arrangement.spacedBy(dimensionResource(R.dimen.space_4)),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Icon(
                        imageVector = Icons.Filled.Delete,
                        contentDescription = null,
                        tint = colors.onBackground
                    )

                    Text(
                        text = stringResource(R.string.delete_MSG),
                        style = MaterialTheme.typography.bodyMedium
                    )
                }
            }

        }
    }
}
