/*
 * Holds the composable content for the sector row of the lazy list. It reads the sector State only
 * when the item composes, so the row follows later changes to the selected sector.
 */
package app.tellania.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import app.ui.common.SectorListHeaderContent
import app.ui.common.SectorSummary
import fr.sytabex.appelles.core.model.resources.Sector

internal class SectorItemLambda(
    private val sector: State<Sector?>,
    private val onChangeSectorClick: () -> Unit
) {
    // List item content showing the selected sector, if there is one
    val content: @Composable LazyItemScope.() -> Unit = {
        val value: Sector? = sector.value
        if (value != null) {
            // Sector selector
            SectorSummary(
                sector = SectorListHeaderContent(value.name, value.countryEmoji),
                onChangeSectorClick = onChangeSectorClick
            )
        }
    }
}
