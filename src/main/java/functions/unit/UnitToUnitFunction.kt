package functions.unit

import app.usecase.SuspendCall

/**
 * Fixes both type arguments of SuspendCall to Unit.
 */
interface UnitToUnitFunction : SuspendCall<Unit, Unit>
