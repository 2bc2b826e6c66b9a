/*
 * Checks that OpenOnGoingAlertPageUseCase, given alert 42, opens the receiver screen and stops the
 * alert sound that was playing.
 */
package navigation

import alert.listeners.AlertReceivedAudioPlayer
import android.media.MediaPlayer
import app.alert.PlaybackController
import app.navigation.ScreensNavigator
import app.testing.recorder
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import usecases.OnGoingAlertPageOpener
import usecases.AlertsHistoryPageOpener

/** The "SOS on going" notification's route (DispatchActivity → OpenOnGoingAlertPageUseCase). */
@RunWith(RobolectricTestRunner::class)
class OpenOnGoingAlertPageTest {
    @Test
    fun theNotifiedAlertOpensInTheReceiverScreenAndTheAlertSoundStops() {
        val calls = mutableListOf<String>()
        val player = AlertReceivedAudioPlayer(RuntimeEnvironment.getApplication())
        player.player = MediaPlayer()
        player.isPlaying.set(true)
        // The three recorders write into one shared list, so the single expected entry also shows
        // that the other collaborators received no calls.
        val useCase = OpenOnGoingAlertPageUseCase(player, recorder<PlaybackController>(calls), recorder<AlertsHistoryPageOpener>(calls), recorder<ScreensNavigator>(calls))

        runBlocking { useCase.execute(OnGoingAlertPageOpener.Params(42L)) }.getOrThrow()

        assertEquals(listOf("openAlertReceiver(42)"), calls)
        assertNull(player.player)
        assertEquals(false, player.isPlaying.get())
    }
}
