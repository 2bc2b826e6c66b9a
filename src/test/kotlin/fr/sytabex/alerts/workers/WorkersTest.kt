package fr.sytabex.alerts.workers

import android.app.Application
import android.app.NotificationManager
import androidx.work.Data
import androidx.work.ListenableWorker
import androidx.work.ListenableWorker.Result
import androidx.work.testing.TestListenableWorkerBuilder
import androidx.work.workDataOf
import app.alert3.AlertTriggerMode
import app.testing.AppGraph
import app.testing.BackendGraph
import com.veldalia.localeventmgr.PurgeInvalidEventsWorker
import fr.sytabex.app_elles.services.triggers.AdditionalTriggerModesServiceCheckerWorker
import fr.sytabex.appelles.beacon.services.BeaconServiceCheckerWorker
import fr.sytabex.appelles.core.network.services.user.ApiLogoutWorker
import fr.sytabex.appelles.wristband.services.BleWristbandServiceCheckerWorker
import fr.sytabex.sectors.workers.UpdateSelectedSectorWorker
import java.util.concurrent.Callable
import java.util.concurrent.Executors
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The workers WorkManager runs, each created by the application's worker factory. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class WorkersTest {
    private val application = RuntimeEnvironment.getApplication()
    private val graph = AppGraph(application)
    private val notificationManager = application.getSystemService(NotificationManager::class.java)!!
    private val notifications = shadowOf(notificationManager)

    @After
    fun tearDown() = graph.stop()

    private fun run(worker: Class<out ListenableWorker>, input: Data = Data.EMPTY, attempt: Int = 0): Result {
        val builder = TestListenableWorkerBuilder.from(application, worker)
            .setWorkerFactory(graph.workerFactory)
            .setInputData(input)
            .setRunAttemptCount(attempt)
        // On a worker thread of its own, as WorkManager runs it, while the main looper turns.
        val future = Executors.newSingleThreadExecutor().submit(Callable { builder.build().startWork().get() })
        graph.idleUntil { future.isDone }
        return future.get()
    }

    private fun texts() = notifications.allNotifications.map { "${shadowOf(it).contentTitle}" }

    @Test
    fun theReminderWorkerRemindsTheUserToDeleteTheEndedAlert() = runBlocking<Unit> {
        // The alert service names the alerts it lists from the saved user.
        graph.backend.signUp("lea@example.org")
        graph.backend.logIn("lea@example.org")
        graph.connectAlertUser()
        assertTrue(graph.call { graph.alertService.startAlert(AlertTriggerMode.HOME_BUTTON) }.isSuccess)
        graph.idleUntil { graph.alertService.getCurrentAlertsFlow().value.isNotEmpty() }
        graph.alertService.stopAlert()
        graph.idleUntil { graph.gateway.alerts().values.all { ended -> ended } }
        val alertId = graph.alertService.getCurrentAlertsFlow().value.single().alertId

        assertEquals(Result.success(), run(CreateAlertDeletionReminderWorker::class.java, workDataOf("alertId" to alertId)))
        val reminder = notifications.allNotifications.single()
        assertEquals("Delete your alert?", shadowOf(reminder).contentTitle)
        assertEquals("CHANNEL_REMINDERS", reminder.channelId)
        assertTrue(shadowOf(reminder.contentIntent).savedIntent.dataString!!.endsWith("/$alertId"))

        // An alert the service does not know gets no reminder.
        notificationManager.cancelAll()
        assertEquals(Result.success(), run(CreateAlertDeletionReminderWorker::class.java, workDataOf("alertId" to alertId + 100)))
        assertTrue(notifications.allNotifications.isEmpty())
    }

    @Test
    fun theReminderWorkerRetriesWhileTheAlertServiceCannotStartThenGivesUp() {
        val input = workDataOf("alertId" to 1L)
        assertEquals(Result.retry(), run(CreateAlertDeletionReminderWorker::class.java, input))
        assertEquals(Result.failure(), run(CreateAlertDeletionReminderWorker::class.java, input, attempt = 5))
    }

    @Test
    fun theAlertEndedAndTriggerCheckerWorkersAskToOpenTheAppWhenATriggerModeIsOn() {
        assertEquals(Result.success(), run(LocalAlertEndedWorker::class.java))
        assertEquals(listOf("Open App-Elles"), texts())
        notificationManager.cancelAll()

        assertEquals(Result.success(), run(AdditionalTriggerModesServiceCheckerWorker::class.java))
        assertTrue(texts().isEmpty())
        graph.session.setTriggerOnOff(true)
        assertEquals(Result.success(), run(AdditionalTriggerModesServiceCheckerWorker::class.java))
        assertEquals(listOf("Open App-Elles"), texts())
    }

    @Test
    fun theLogoutWorkerEndsTheSessionOnTheBackendAndFailsWithoutTokens() = runBlocking<Unit> {
        graph.backend.signUp("lea@example.org")
        graph.backend.logIn("lea@example.org")
        val input = workDataOf(
            ApiLogoutWorker.WORKER_LOGOUT_API_TOKEN to graph.session.apiToken,
            ApiLogoutWorker.WORKER_LOGOUT_API_REFRESH_TOKEN to graph.session.apiRefreshToken,
        )
        val user = graph.session.userFlow.value!!
        assertEquals(Result.success(), run(ApiLogoutWorker::class.java, input))
        assertTrue(graph.backend.userService.getUser(user.id).isFailure)

        assertEquals(Result.failure(), run(ApiLogoutWorker::class.java, workDataOf(ApiLogoutWorker.WORKER_LOGOUT_API_TOKEN to "t")))
    }

    @Test
    fun theSectorWorkerRefreshesTheUsersSectorAndRetriesWithoutOne() = runBlocking<Unit> {
        assertEquals(Result.retry(), run(UpdateSelectedSectorWorker::class.java))
        graph.backend.backend.store.createAccount("lea@example.org", BackendGraph.PASSWORD, "en").sectorId = 11
        graph.backend.logIn("lea@example.org")
        assertEquals(Result.success(), run(UpdateSelectedSectorWorker::class.java))
        assertEquals(11, graph.session.selectedSectorFlow.value?.id)
    }

    @Test
    fun theOtherWorkersOfTheGraphAndTheSdksPurgeWorkerRunToSuccess() {
        listOf(
            BeaconServiceCheckerWorker::class.java,
            BleWristbandServiceCheckerWorker::class.java,
            UpdateAlertDeletionRemindersWorker::class.java,
            PurgeInvalidEventsWorker::class.java,
        ).forEach { assertEquals(it.simpleName, Result.success(), run(it)) }
    }
}
