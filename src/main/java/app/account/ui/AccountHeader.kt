/*
 * Draws the account header: a label, then a 96 dp avatar centred across the full width, with a
 * small circular edit badge overlapping the avatar's bottom-end corner. AccountHeader unwraps the
 * avatar URL State and hands plain values to AccountHeaderContent, which does all the layout.
 * Tapping the badge calls onEditClick, which does nothing when the caller keeps the NoOpAction
 * default.
 */
package app.account.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.ui.common.Avatar

@Composable
fun AccountHeader(
    modifier: Modifier = Modifier,
    avatarUrl: State<String>,
    displayName: String,
    onEditClick: () -> Unit = NoOpAction
) { 
    // Reading avatarUrl.value here makes a change to that State recompose the header, while
    // displayName changes only when the caller passes a new String.
    AccountHeaderContent(modifier = modifier, avatarUrl = avatarUrl.value, displayName = displayName, onEditClick = onEditClick)
}

/**
 * Takes the URL as a plain nullable String, so it can be called without a State wrapper; the value
 * goes to Avatar unchanged.
 */
@Composable
fun AccountHeaderContent(
    modifier: Modifier = Modifier,
    avatarUrl: String?,
    displayName: String,
    onEditClick: () -> Unit,
) {
    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(dimensionResource(R.dimen.padding_s)),
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            text = stringResource(R.string.edit_profile),
            style = MaterialTheme.typography.labelMedium
        )
        // The full-width outer Box centres the avatar group, and the inner Box has no size of its
        // own, so it takes the avatar's 96 dp and the BottomEnd badge lands on the avatar's corner
        // rather than the screen edge.
        Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
            Box(
                contentAlignment = Alignment.TopStart,
            ) {
                Avatar(
                    modifier = Modifier
                        .align(Alignment.Center)
                        .size(96.dp),
                    imageUrl = avatarUrl,
                    name = displayName,
                )
                // Modifier order matters: the border is drawn on the circle outline, then the clip
                // confines the rectangular background and the click indication to that circle.
                Box(
                    modifier = Modifier
                        .align(Alignment.BottomEnd)
                        .border(1.dp, MaterialTheme.colorScheme.inverseOnSurface, CircleShape)
                        .clip(CircleShape)
                        .background(MaterialTheme.colorScheme.inverseSurface, RectangleShape)
                        .clickable { onEditClick() },
                    contentAlignment = Alignment.TopStart,
                ) {
                    // The badge's diameter is 18 dp plus padding_xs on each side, for example 26
                    // dp when padding_xs is 4 dp.
                    Icon(
                        imageVector = Icons.Filled.Edit,
                        contentDescription = stringResource(id = R.string.edit_content_description),
                        modifier = Modifier
                            .padding(dimensionResource(R.dimen.padding_xs))
                            .size(18.dp),
                        tint = MaterialTheme.colorScheme.inverseOnSurface,
                    )
                }
            }
        }
    }
}
