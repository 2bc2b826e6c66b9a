/*
 * Draws the Material filled Info icon tinted in the theme primary colour, with its size and
 * accessibility description taken from resources. SubtitleLambdas exposes it as a reusable
 * composable lambda.
 */
package app.contacts.lists

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Info
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import fr.sytabex.contacts.R

@Composable
fun SubtitleContent() {
    Icon(
        imageVector = Icons.Filled.Info,
        contentDescription = stringResource(R.string.contact_subtitle_icon_description),
        modifier = Modifier.size(dimensionResource(R.dimen.contact_subtitle_icon_size)),
        tint = MaterialTheme.colorScheme.primary
    )
}
