package app.sector.ui

import app.sector2.SectorIdQuery
import fr.sytabex.sectors.ui.SectorSelectorViewModel

/**
 * Makes [sectorId] the user's sector; [onSuccess] runs once it is saved and synchronised,
 * [onError] gets the failure otherwise.
 */
suspend fun selectSector(
    model: SectorSelectorViewModel,
    sectorId: Int,
    onError: (Throwable) -> Unit,
    onSuccess: () -> Unit,
) {
    model.sectorUseCase(SectorIdQuery.Params(sectorId))
        .onSuccess { onSuccess() }
        .onFailure(onError)
}
