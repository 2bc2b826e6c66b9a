/*
 * Marks a SuspendParamCall typed with Unit and a Params holding one Int sector id.
 */
package app.sector2

import app.usecase.SuspendParamCall

interface SectorIdQuery : SuspendParamCall<Unit, SectorIdQuery.Params> {
    data class Params(val sectorId: Int)
}
