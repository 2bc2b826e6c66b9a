/*
 * Syncs the checker with the store: it enables the checker when a wristband is stored and disables
 * it otherwise.
 */
package wristband.worker

import functions.unit.UnitToUnitFunction
import app.wristband2.WristbandStore

class WristbandStateUpdater(
    toggleSink: WristbandCheckerScheduler,
    private val wristbandStore: WristbandStore
): UnitToUnitFunction {
    private val toggleSink: WristbandCheckerToggle = toggleSink

    override suspend fun execute(input: Unit?) {
        // The elvis branch runs only when getWristband returns null, because also returns its
        // non-null receiver.
        wristbandStore.getWristband()?.also {
            toggleSink.execute(WristbandCheckerToggle.Params(true))
        } ?: run {
            toggleSink.execute(WristbandCheckerToggle.Params(false))
        }
    }
}
