/*
 * Shows the text-only app logo across the full width, described for accessibility by a string
 * resource.
 */
package app.home

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource

@Composable
internal fun HomeIconText(modifier: Modifier = Modifier) {
    // FillWidth scales the image to that width and keeps its aspect ratio, so the height follows
    // from the width.
    Image(
        painter = painterResource(R.drawable.text_only_logo),
        contentDescription = stringResource(R.string.logo_app_description),
        modifier = modifier.fillMaxWidth(),
        contentScale = ContentScale.FillWidth
    )
}
