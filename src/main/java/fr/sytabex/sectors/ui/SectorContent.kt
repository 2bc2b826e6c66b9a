/*
 * Renders the sector selector, closing the activity when it reports next and ignoring back.
 */
package fr.sytabex.sectors.ui

import androidx.compose.runtime.Composable
import app.sector.ui.SectorSelectorRoute

@Composable
internal fun SectorContent(activity: SectorActivity) {
    SectorSelectorRoute(
        onNext = FinishSectorAction(activity),
        onBack = NoopSectorAction,
    )
}
