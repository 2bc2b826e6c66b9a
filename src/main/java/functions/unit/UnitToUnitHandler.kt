package functions.unit

import app.usecase.SuspendCall

/**
 * Fixes both type arguments of SuspendCall to Unit: a step run on the calling thread, such as a
 * foreground-service check.
 */
interface UnitToUnitHandler : SuspendCall<Unit, Unit> {
    fun check(input: Unit?) = execute(input)
}
