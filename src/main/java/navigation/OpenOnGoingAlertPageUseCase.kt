/*
 * Opens the page for an ongoing alert after silencing the received-alert sound. An alert id in the
 * params opens that alert's receiver screen directly. Without an id, the current alert state
 * decides: no alerts opens the sent-alerts history through its opener, one alert opens its
 * receiver, and several open the received-alerts list.
 */
package navigation

import alert.listeners.AlertReceivedAudioPlayer
import app.alert.PlaybackController
import app.navigation.ScreensNavigator
import usecases.OnGoingAlertPageOpener
import usecases.AlertsHistoryPageOpener

class OpenOnGoingAlertPageUseCase(
    private val alertReceivedAudioPlayer: AlertReceivedAudioPlayer,
    private val alertService: PlaybackController,
    private val openAlertsHistoryPageUseCase: AlertsHistoryPageOpener,
    private val screensNavigator: ScreensNavigator,
) : OnGoingAlertPageOpener {
    override suspend fun invoke(params: OnGoingAlertPageOpener.Params?): Result<Unit> {
        // Stop sound if it's playing
        if (alertReceivedAudioPlayer.isPlaying.get()) {
            val mediaPlayer = alertReceivedAudioPlayer.player
            // The player is stopped, released and cleared before the flag is reset; if the flag is
            // set but player is null, both stay as they are.
            mediaPlayer?.let { player ->
                player.stop()
                player.release()
                alertReceivedAudioPlayer.player = null
                alertReceivedAudioPlayer.isPlaying.set(false)
            }
        }

        val alertId = params?.alertId
        if (alertId != null) {
            screensNavigator.openAlertReceiver(alertId)
            return Result.success(Unit)
        }

        val tracks = alertService.getAlertsCurrentStateFlow().value
        return when {
            tracks.isEmpty() -> {
                // Only this branch can fail, by passing on the history opener's Result.
                openAlertsHistoryPageUseCase()
            }
            tracks.size == 1 -> {
                screensNavigator.openAlertReceiver(tracks.first().alertId)
                Result.success(Unit)
            }
            else -> {
                screensNavigator.openReceivedAlerts()
                Result.success(Unit)
            }
        }
    }
}
