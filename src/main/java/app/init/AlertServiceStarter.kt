/*
 * When invoked, registers the alert preferences manager as a listener on the playback controller;
 * the input argument is ignored.
 */
package app.init

import alert.listeners.AlertPreferencesManager
import app.alert.PlaybackController
import functions.unit.UnitToUnitFunction

class AlertServiceStarter(
        private val alertService: PlaybackController,
        private val alertSettings: AlertPreferencesManager
) : UnitToUnitFunction {
    override suspend fun invoke(input: Unit?) {
        alertService.addListener(alertSettings)
    }
}
