/*
 * Draws the bookmark filter icon from a shared boolean state: a filled star and one content
 * description when the filter is on, a vector drawable and the other description when it is off.
 */
package app.bookmark

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Star
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource

class BookmarkFilterIcon(private val filterState: MutableState<Boolean>) {
    @Composable
    fun Content() {
        // Reading filterState.value here subscribes this composable to the state, so a toggle made
        // elsewhere redraws both the image and its accessibility text; the size comes from the
        // small spacing dimension and the tint from the theme's primary color.
        Icon(
            imageVector = if (filterState.value)
                Icons.Filled.Star
            else
                ImageVector.vectorResource(R.drawable.ic_filter_star),
            contentDescription = stringResource(
                if (filterState.value)
                    R.string.show_filter_true
                else
                    R.string.show_filter_false
            ),
            modifier = Modifier.size(dimensionResource(R.dimen.space_small)),
            tint = MaterialTheme.colorScheme.primary,
        )
    }
}
