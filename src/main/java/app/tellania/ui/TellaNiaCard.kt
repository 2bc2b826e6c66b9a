/*
 * Shows one TellaNia as a tappable row: the title above the subtitle, with a forward arrow at the
 * trailing edge. A tap anywhere on the surface inside the outer padding runs the caller's onClick.
 */
package app.tellania.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowForward
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.unit.dp
import fr.sytabex.appelles.core.model.resources.TellaNia

@Composable
fun TellaNiaCard(
    modifier: Modifier = Modifier,
    tellaNia: TellaNia,
    onClick: () -> Unit
) {
    // Padding is applied before clickable, so the ripple and touch area cover only the inset
    // region and not the outer margin.
    Surface(
        modifier = modifier
            .padding(dimensionResource(id = R.dimen.normal_padding))
            .clickable(onClick = onClick),
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(dimensionResource(id = R.dimen.small_padding)),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // weight(1f) gives the text column all the width the arrow leaves free, so a long
            // title wraps instead of pushing the arrow off the row.
            Column (
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                Text(
                    text = tellaNia.title,
                    style = MaterialTheme.typography.titleMedium
                )
                Text(
                    text = tellaNia.subtitle,
                    style = MaterialTheme.typography.bodyMedium
                )
            }
            // With a null contentDescription, accessibility services skip the arrow and rely on
            // the title and subtitle for meaning.
            Icon(
                imageVector = Icons.Filled.ArrowForward,
                contentDescription = null,
                tint = MaterialTheme.colorScheme.primary
            )

        }
    }

}
