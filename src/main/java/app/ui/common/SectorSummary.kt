/*
 * Renders a full-width header row that shows a sector's name beside a button that calls
 * onChangeSectorClick. The name can be prefixed by the sector's country emoji. The name takes the
 * width the button leaves over. Both elements get test tags, which the shared semantics lambdas
 * expose as resource ids.
 */
package app.ui.common

import app.R
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.semantics

@Composable
fun SectorSummary(
    modifier: Modifier = Modifier,
    sector: SectorListHeaderContent,
    onChangeSectorClick: () -> Unit,
) {
    Surface(modifier = modifier.fillMaxWidth()) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(dimensionResource(R.dimen.spacing_small)),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            // The prefix is added only when the emoji is non-null and non-empty. For example, name
            // "North" with a non-empty emoji gives the emoji, a space and "North". A null or empty
            // emoji gives just "North", with no leading space.
            val sectorName = if (!sector.countryEmoji.isNullOrEmpty()) "${sector.countryEmoji} ${sector.name}" else sector.name

            // weight(1f) lets the name fill all width the button does not use, which keeps the
            // button at the row's end.
            Text(
                text = sectorName,
                modifier = Modifier.weight(1f).semantics(properties = SectorNameSemantics).testTag("sector_name"),
                style = MaterialTheme.typography.titleMedium
            )

            // The click is passed straight to the caller's callback. UI tests can find this button
            // by the resource id "sector_change_button".
            Button(onClick = onChangeSectorClick, modifier = Modifier.semantics(properties = ChangeButtonSemantics).testTag("sector_change_button")) {
                Text(text = stringResource(id = R.string.change_sector))
            }
        }
    }
}
