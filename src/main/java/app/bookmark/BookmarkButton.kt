/*
 * A stateless bookmark toggle: its icon and spoken label both follow checked. It shows the new
 * state only once the caller passes the updated value back in.
 */
package app.bookmark

import androidx.compose.foundation.layout.height
import androidx.compose.material3.Icon
import androidx.compose.material3.IconToggleButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * The bookmark toggle of a resource or POI: filled when bookmarked; a tap asks for the other state.
 */
@Composable
fun BookmarkButton(
    modifier: Modifier = Modifier,
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
    size: Dp = 48.dp,
) {
    // IconToggleButton calls onCheckedChange with the opposite of checked. Only the height is
    // fixed to size; the width comes from the button's own default.
    IconToggleButton(
        checked = checked,
        onCheckedChange = onCheckedChange,
        modifier = modifier.height(size).testTag("bookmarkButton"),
    ) {
        // The tint is the same in both states, so only the drawable and the content description
        // tell them apart.
        Icon(
            painter = painterResource(if (checked) R.drawable.ic_bookmark_filled else R.drawable.ic_bookmark_outlined),
            contentDescription = stringResource(if (checked) R.string.title_bookmarked else R.string.title_bookmark_add),
            tint = MaterialTheme.colorScheme.primary,
        )
    }
}
