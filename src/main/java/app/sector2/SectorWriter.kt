/*
 * Names a SuspendParamCall typed by Sector and Unit, the same shape as SectorReader.
 */
package app.sector2

import app.usecase.SuspendParamCall
import fr.sytabex.appelles.core.model.resources.Sector

interface SectorWriter : SuspendParamCall<Sector, Unit>
