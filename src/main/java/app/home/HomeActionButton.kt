/*
 * Draws the home action button through ActionButton with a fixed background drawable, and reuses
 * the bookmarks label string as its accessibility content description.
 */
package app.home

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import fr.sytabex.sectorresources.R

@Composable
fun HomeActionButton(modifier: Modifier = Modifier, onClick: () -> Unit) {
    ActionButton(
        modifier = modifier,
        backgroundResourceId = R.drawable.home_action_button,
        contentDescription = stringResource(R.string.home_button_bookmarks),
        onClick = onClick
    )
}
