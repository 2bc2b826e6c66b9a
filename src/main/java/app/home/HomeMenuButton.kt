/*
 * Shows a "more" menu entry as an icon above a text label. The whole column is clickable and is
 * announced to accessibility services as a single button.
 */
package app.home

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp

@Composable
fun HomeMenuButton(
    modifier: Modifier = Modifier,
    onClick: () -> Unit,
) {
    // The string is read here because stringResource is composable and cannot be called inside the
    // semantics lambda.
    val description = stringResource(id = R.string.lreId_action_see_more)
    Column (
        modifier = modifier
            .clickable {
                onClick()
            }
            .semantics(mergeDescendants = true) {
                contentDescription = description
                role = Role.Button
            }
            .testTag("homeMenuButton"),
        verticalArrangement = Arrangement.spacedBy(dimensionResource(id = R.dimen.lreId_spacing_small)),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Icon(
            painter = painterResource(id = R.drawable.lreid_ic_menu),
            contentDescription = null,
            modifier = Modifier.size(32.dp),
        )

        // Visible label, read as part of the merged node together with the description above.
        Text(
            text = stringResource(id = R.string.lreId_action_more),
            style = MaterialTheme.typography.bodyMedium,
        )
    }
}
