/*
 * Shows a sector summary header, built from the sector's name and country emoji, wired to the
 * change-sector callback.
 */
package app.bookmark

import app.ui.common.SectorListHeaderContent
import app.ui.common.SectorSummary
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import fr.sytabex.appelles.core.model.resources.Sector

class SectorHeaderItem(
    private val sectorState: State<Sector?>,
    private val onChangeSectorClick: () -> Unit,
) {
    @Composable
    fun LazyItemScope.Content() {
        // While the state holds null nothing is emitted, so this lazy item stays empty until a
        // sector is set.
        sectorState.value?.let { sector ->
            SectorSummary(
                sector = SectorListHeaderContent(sector.name, sector.countryEmoji),
                onChangeSectorClick = onChangeSectorClick,
            )
        }
    }
}
