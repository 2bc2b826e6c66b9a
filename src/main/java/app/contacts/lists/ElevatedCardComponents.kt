/*
 * Defines shared card content: one full-width row, padded on all sides, holding a vertically
 * centered 52 dp send icon.
 */
package app.contacts.lists

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import fr.sytabex.contacts.R

/**
 * Typed as a ColumnScope receiver lambda so it can be passed straight into a column-based content
 * slot. Being a top-level property, the same lambda is reused by every caller. The padding_default
 * dimension sets both the row's padding and its child spacing.
 */
internal val elevatedCardContent: @Composable (ColumnScope.() -> Unit) =
    {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(dimensionResource(id = R.dimen.padding_default)),
            horizontalArrangement = Arrangement.spacedBy(
                space = dimensionResource(id = R.dimen.padding_default),
            ),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // contentDescription is null, so accessibility services treat the icon as decorative
            // and skip it.
            Image(
                modifier = Modifier.size(52.dp),
                painter = painterResource(id = R.drawable.ic_send),
                contentDescription = null,
            )
        }
    }
