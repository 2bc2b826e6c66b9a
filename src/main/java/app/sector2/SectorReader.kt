/*
 * Names a SuspendParamCall typed by Sector and Unit, the same shape as SectorWriter.
 */
package app.sector2

import app.usecase.SuspendParamCall
import fr.sytabex.appelles.core.model.resources.Sector

interface SectorReader : SuspendParamCall<Sector, Unit>
