/*
 * Shows a fixed, underlined link text in bodyMedium style and appends clickable to the caller's
 * modifier. A tap anywhere on the text passes the Poi to onClick. A null onClick leaves the text
 * clickable but with no effect.
 */
package app.poi.ui

import androidx.compose.foundation.clickable
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextDecoration
import fr.sytabex.appelles.R
import fr.sytabex.appelles.core.model.resources.Poi

@Composable
fun ClickablePoiText(
    modifier: Modifier = Modifier,
    poi: Poi, onClick: ((Poi) -> Unit)? = null
) {
    Text(
        text = stringResource(R.string.poiLinkText),
        modifier = modifier.clickable {
            onClick?.invoke(poi)
        },
        style = MaterialTheme.typography.bodyMedium.copy(textDecoration = TextDecoration.Underline),
    )
}
