package app.ui.common

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

/**
 * A list's header: the screen's illustration, centred, described by [contentDescriptionRes].
 */
@Composable
fun Header(modifier: Modifier = Modifier, @DrawableRes iconRes: Int, @StringRes contentDescriptionRes: Int) {
    Box(modifier = modifier.padding(16.dp), contentAlignment = Alignment.Center) {
        Image(
            painter = painterResource(iconRes),
            contentDescription = stringResource(contentDescriptionRes),
            modifier = Modifier.size(128.dp),
        )
    }
}
