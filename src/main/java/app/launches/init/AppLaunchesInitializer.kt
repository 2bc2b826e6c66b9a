package app.launches.init

import app.launches.AppLaunchesCounter
import functions.unit.UnitToUnitFunction

/**
 * Counts one more launch each time the app starts.
 */
class AppLaunchesInitializer(private val appLaunchesCounter: AppLaunchesCounter) : UnitToUnitFunction {
    override suspend fun invoke(input: Unit?) {
        appLaunchesCounter.increment()
    }
}
