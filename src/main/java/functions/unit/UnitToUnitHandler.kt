package functions.unit

import app.usecase.SuspendParamCall

/**
 * Fixes both type arguments of SuspendParamCall to Unit.
 */
interface UnitToUnitHandler : SuspendParamCall<Unit, Unit>
