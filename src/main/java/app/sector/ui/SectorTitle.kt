/*
 * Shows the chosen sector as two lines: a small caption in the primary colour taken from a string
 * resource, then the sector name in a large title style. The name line is marked as a heading
 * through SectorTitleSemantics and carries a fixed test tag.
 */
package app.sector.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.semantics
import fr.sytabex.appelles.R
import fr.sytabex.appelles.core.model.resources.Sector

@Composable
fun SectorTitle(
    modifier: Modifier = Modifier,
    sector: Sector
) {
    Column(modifier = modifier, horizontalAlignment = Alignment.Start) {
        Text(
            text = stringResource(id = R.string.selected_sector_subtitle),
            modifier = Modifier.fillMaxWidth(),
            color = MaterialTheme.colorScheme.primary,
            style = MaterialTheme.typography.bodyMedium
        )
        // A null or empty countryEmoji leaves the name alone. Otherwise the emoji and the name are
        // joined by one space, so emoji "X" and name "North" give "X North".
        Text(
            text = if (!sector.countryEmoji.isNullOrEmpty()) "${sector.countryEmoji} ${sector.name}"
            else sector.name,
            modifier = Modifier
                .fillMaxWidth()
                .semantics(false, SectorTitleSemantics)
                .testTag("selectedSectorName"),
            style = MaterialTheme.typography.titleLarge
        )
    }
}
