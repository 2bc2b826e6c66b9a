/*
 * Provides three lazy-list item bodies as stored composable values, so a list can pass them
 * directly as item content: an icon-and-text header, a centred support message and a divider.
 */
package app.home

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

internal object PermissionListLambdas {
    val itemHeaderLambda: @Composable LazyItemScope.() -> Unit = {
        HomeIconText()
    }

    /**
     * fillMaxWidth makes TextAlign.Center centre the text across the whole row instead of within
     * the text's own width, and the padding adds eight_padding on each side and sixteen_padding
     * above and below.
     */
    val itemContentLambda: @Composable LazyItemScope.() -> Unit = {
        Text(
            text = stringResource(id = R.string.contact_support),
            modifier = Modifier
                .fillMaxWidth()
                .padding(
                    horizontal = dimensionResource(id = R.dimen.eight_padding),
                    vertical = dimensionResource(id = R.dimen.sixteen_padding),
                ),
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.h.copy(fontWeight = FontWeight.z),
        )
    }

    /**
     * The divider item gets a fixed 72 dp height through its modifier, so it adds the same spacing
     * to the list whatever its content.
     */
    val itemDividerLambda: @Composable LazyItemScope.() -> Unit = {
        HorizontalDivider(
            modifier = Modifier.height(72.dp),
        )
    }
}
