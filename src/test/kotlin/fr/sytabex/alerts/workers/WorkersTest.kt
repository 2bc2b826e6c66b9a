/*
 * Runs app workers through a test WorkManager built from the application's own configuration, then
 * checks the state each first run ends in and the notifications or backend changes it leaves.
 * setUp installs that WorkManager before each test and keeps the real executors, so workers run
 * off the test thread and every check polls with waitFor. run is the one way in: it enqueues a
 * one-time request, can mark it as a later attempt, and reads back its WorkInfo once a new run has
 * been counted. The notification helpers read the shadow NotificationManager, which tests empty
 * with cancelAll between phases.
 */
package fr.sytabex.alerts.workers

import android.app.NotificationManager
import androidx.work.Data
import androidx.work.ListenableWorker
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.WorkManagerTestInitHelper
import androidx.work.workDataOf
import app.alert3.AlertTriggerMode
import app.testing.PASSWORD
import app.testing.SdkSession
import app.testing.backend
import app.testing.appGraph
import app.testing.call
import app.testing.connectAlertUser
import app.testing.logIn
import app.testing.loggedInUser
import app.testing.waitFor
import com.veldalia.localeventmgr.PurgeInvalidEventsWorker
import fr.sytabex.app_elles.core.android.AppEllesApplication
import fr.sytabex.app_elles.services.triggers.AdditionalTriggerModesServiceCheckerWorker
import fr.sytabex.appelles.beacon.services.BeaconServiceCheckerWorker
import fr.sytabex.appelles.core.network.services.user.ApiLogoutWorker
import fr.sytabex.appelles.wristband.services.BleWristbandServiceCheckerWorker
import fr.sytabex.sectors.workers.UpdateSelectedSectorWorker
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import app.testing.AppStartRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The workers as WorkManager runs them with the application's configuration: each created by the application's worker factory. */
@RunWith(AppStartRunner::class)
@Config(application = AppEllesApplication::class)
class WorkersTest {
    /**
     * The rule provides sdk.gateway, which the alert tests read to see which alerts were raised
     * and whether they have ended.
     */
    @get:Rule
    val sdk = SdkSession()
    private val application = RuntimeEnvironment.getApplication() as AppEllesApplication
    private val notificationManager = application.getSystemService(NotificationManager::class.java)!!
    /**
     * Robolectric's shadow records every posted notification, so tests can read them back without
     * any screen.
     */
    private val notifications = shadowOf(notificationManager)

    /**
     * PRESERVE_EXECUTORS keeps the configuration's own executors, so work runs asynchronously;
     * that is why run polls for the state instead of reading one result.
     */
    @Before
    fun setUp() = WorkManagerTestInitHelper.initializeTestWorkManager(
        application, application.workManagerConfiguration, WorkManagerTestInitHelper.ExecutorsMode.PRESERVE_EXECUTORS,
    )

    /** Enqueues [worker] as the app's schedulers do and waits for its first run's end. */
    private fun run(worker: Class<out ListenableWorker>, input: Data = Data.EMPTY, attempt: Int = 0): WorkInfo.State {
        // setInitialRunAttemptCount makes the work look as if it had already run that many times,
        // so a worker's give-up behaviour can be reached at once; the retry test uses 5.
        val request = OneTimeWorkRequest.Builder(worker).setInputData(input).setInitialRunAttemptCount(attempt).build()
        val workManager = WorkManager.getInstance(application)
        // Getting the result blocks until the request is stored, so the id lookups below find it.
        workManager.enqueue(request).result.get()
        // A later attempt waits for its back-off: the test driver lets its time come.
        if (attempt > 0) WorkManagerTestInitHelper.getTestDriver(application)!!.setInitialDelayMet(request.id)
        // Returns null until runAttemptCount passes attempt, because before that ENQUEUED is only
        // the starting state. Example: with attempt 0, a worker that asks to retry shows ENQUEUED
        // with runAttemptCount 1, and state() reports it.
        fun state() = workManager.getWorkInfoById(request.id).get()!!.let { if (it.runAttemptCount > attempt) it.state else null }
        // A run counts as an attempt from its start; a retried work is enqueued again.
        waitFor { state().let { it == WorkInfo.State.ENQUEUED || it?.isFinished == true } }
        // Non-null here, because waitFor returned only after state() gave ENQUEUED or a finished
        // state.
        return state()!!
    }

    /**
     * Keeps only notifications on the reminders channel, so other notifications posted during the
     * test do not count.
     */
    private fun reminders() = notifications.allNotifications.filter { it.channelId == "CHANNEL_REMINDERS" }

    /**
     * A notification without a title maps to the text "null", so it still shows up in a failed
     * list comparison.
     */
    private fun texts() = notifications.allNotifications.map { "${shadowOf(it).contentTitle}" }

    /**
     * A real alert is started and stopped first, so the alert service holds an ended alert whose
     * id the reminder can point to.
     */
    @Test
    fun theReminderWorkerRemindsTheUserToDeleteTheEndedAlert() {
        // The alert service names the alerts it lists from the saved user.
        appGraph.loggedInUser("lea@example.org")
        appGraph.connectAlertUser()
        val alertService = appGraph.alertService.get()
        assertTrue(call { alertService.startAlert(AlertTriggerMode.HOME_BUTTON) }.isSuccess)
        waitFor { alertService.getCurrentAlertsFlow().value.isNotEmpty() }
        alertService.stopAlert()
        // Waits until the gateway marks every alert it knows as ended, so the worker sees an ended
        // alert.
        waitFor { sdk.gateway.alerts().values.all { ended -> ended } }
        // single() fails unless the flow lists exactly one alert after the stop.
        val alertId = alertService.getCurrentAlertsFlow().value.single().alertId

        assertEquals(WorkInfo.State.SUCCEEDED, run(CreateAlertDeletionReminderWorker::class.java, workDataOf("alertId" to alertId)))
        val reminder = reminders().single()
        assertEquals("Delete your alert?", shadowOf(reminder).contentTitle)
        // The tap intent's data ends with the alert id, which ties the reminder to this alert.
        assertTrue(shadowOf(reminder.contentIntent).savedIntent.dataString!!.endsWith("/$alertId"))

        // An alert the service does not know gets no reminder.
        notificationManager.cancelAll()
        // alertId + 100 is an id no alert has; the worker still succeeds, so an unknown alert is
        // not an error for it.
        assertEquals(WorkInfo.State.SUCCEEDED, run(CreateAlertDeletionReminderWorker::class.java, workDataOf("alertId" to alertId + 100)))
        assertTrue(reminders().isEmpty())
    }

    /**
     * No alert user is connected, so the alert service cannot start. Attempt 0 asks to retry
     * (ENQUEUED again), while a run counted as attempt 5 gives up and FAILS.
     */
    @Test
    fun theReminderWorkerRetriesWhileTheAlertServiceCannotStartThenGivesUp() {
        val input = workDataOf("alertId" to 1L)
        assertEquals(WorkInfo.State.ENQUEUED, run(CreateAlertDeletionReminderWorker::class.java, input))
        assertEquals(WorkInfo.State.FAILED, run(CreateAlertDeletionReminderWorker::class.java, input, attempt = 5))
    }

    /**
     * With the default session, LocalAlertEndedWorker posts the open-app prompt, while the trigger
     * checker posts it only after setTriggerOnOff(true).
     */
    @Test
    fun theAlertEndedAndTriggerCheckerWorkersAskToOpenTheAppWhenATriggerModeIsOn() {
        assertEquals(WorkInfo.State.SUCCEEDED, run(LocalAlertEndedWorker::class.java))
        assertEquals(listOf("Open App-Elles"), texts())
        notificationManager.cancelAll()

        assertEquals(WorkInfo.State.SUCCEEDED, run(AdditionalTriggerModesServiceCheckerWorker::class.java))
        assertTrue(texts().isEmpty())
        appGraph.session.get().setTriggerOnOff(true)
        assertEquals(WorkInfo.State.SUCCEEDED, run(AdditionalTriggerModesServiceCheckerWorker::class.java))
        assertEquals(listOf("Open App-Elles"), texts())
    }

    @Test
    fun theLogoutWorkerEndsTheSessionOnTheBackendAndFailsWithoutTokens() = runBlocking<Unit> {
        val user = appGraph.loggedInUser("lea@example.org")
        val session = appGraph.session.get()
        val input = workDataOf(
            ApiLogoutWorker.WORKER_LOGOUT_API_TOKEN to session.apiToken,
            ApiLogoutWorker.WORKER_LOGOUT_API_REFRESH_TOKEN to session.apiRefreshToken,
        )
        assertEquals(WorkInfo.State.SUCCEEDED, run(ApiLogoutWorker::class.java, input))
        // Once the backend has ended the session, fetching the user with it fails.
        assertTrue(appGraph.userService.get().getUser(user.id).isFailure)

        // The access token alone, with no refresh token, makes the worker fail rather than retry.
        assertEquals(WorkInfo.State.FAILED, run(ApiLogoutWorker::class.java, workDataOf(ApiLogoutWorker.WORKER_LOGOUT_API_TOKEN to "t")))
    }

    @Test
    fun theSectorWorkerRefreshesTheUsersSectorAndRetriesWithoutOne() {
        // Before any login there is no user sector, so the worker asks to retry and the work is
        // ENQUEUED again.
        assertEquals(WorkInfo.State.ENQUEUED, run(UpdateSelectedSectorWorker::class.java))
        // The account's sectorId is set before login, so the logged-in user has sector 11.
        backend.store.createAccount("lea@example.org", PASSWORD, "en").sectorId = 11
        appGraph.logIn("lea@example.org")
        assertEquals(WorkInfo.State.SUCCEEDED, run(UpdateSelectedSectorWorker::class.java))
        // The worker's success shows in the session's selected sector: 11, as set on the account.
        assertEquals(11, appGraph.session.get().selectedSectorFlow.value?.id)
    }

    @Test
    fun theOtherWorkersOfTheGraphAndTheSdksPurgeWorkerRunToSuccess() {
        // The simple name is the assertion message, so a failure names the worker that did not
        // succeed.
        listOf(
            BeaconServiceCheckerWorker::class.java,
            BleWristbandServiceCheckerWorker::class.java,
            UpdateAlertDeletionRemindersWorker::class.java,
            PurgeInvalidEventsWorker::class.java,
        ).forEach { assertEquals(it.simpleName, WorkInfo.State.SUCCEEDED, run(it)) }
    }
}
