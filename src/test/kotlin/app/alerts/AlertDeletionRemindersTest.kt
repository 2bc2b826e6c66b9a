/*
 * Checks the deletion-reminders switch end to end against WorkManager: the use case is built by
 * hand from the graph's session and work manager, over a recorded PlaybackController whose alerts
 * flow and activation result the tests set. Turning the switch on schedules one unique work per
 * eligible alert, named ALERT_DELETION_REMINDER_ followed by the alert id, and reminderOf reads
 * that work back. The second test makes activation fail and checks what the stored switch and the
 * schedule are left with.
 */
package app.alerts

import androidx.work.WorkInfo
import app.alert.PlaybackController
import app.alertstate.AlertStateStoreImpl
import app.resources.bookmarks.AlertItemSummary
import app.testing.AppStartRunner
import app.testing.appGraph
import app.testing.recorder
import app.user.SessionState
import java.util.Date
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import fr.sytabex.app_elles.core.android.AppEllesApplication

/**
 * The history's deletion-reminders switch through its use case as the graph builds it (over AlertStateStoreImpl and
 * the alert service): which alerts get a reminder and when, and what a failed start of the alert service leaves.
 */
@RunWith(AppStartRunner::class)
@Config(application = AppEllesApplication::class)
class AlertDeletionRemindersTest {
    private val graph = appGraph
    private val workManager = graph.createPreferencesClient()
    private val sessionState = SessionState(graph.session.get(), workManager)
    private val alerts = MutableStateFlow<Set<AlertItemSummary>>(emptySet())
    /**
     * A var, so a test can make activate fail before it calls the use case.
     */
    private var started = Result.success(Unit)
    /**
     * Every other member is delegated to a recorder; only the alerts flow, activation and
     * connection are overridden.
     */
    private val alertService = object : PlaybackController by recorder<PlaybackController>(mutableListOf()) {
        override fun getCurrentAlertsFlow() = alerts
        override suspend fun activate() = started
        override suspend fun connectUser(login: String?, password: String?, externalId: String?) = Result.success(Unit)
    }
    private val reminders = UpdateAlertDeletionRemindersUseCase(
        AlertDeletionReminderCanceller(sessionState, workManager),
        EnableAlertDeletionRemindersUseCase(AlertStateStoreImpl(alertService), alertService, sessionState, workManager),
        sessionState,
    )

    /**
     * The date is daysAgo whole days before now; ongoing is passed as one flag and its negation as
     * another.
     */
    private fun alert(id: Long, daysAgo: Long, ongoing: Boolean = false) =
        AlertItemSummary(id, "Léa", null, Date(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(daysAgo)), null, ongoing, true, !ongoing, 0)

    /**
     * singleOrNull gives null when no work of that name exists, which the tests read as no
     * reminder.
     */
    private fun reminderOf(alertId: Long) = workManager.getWorkInfosForUniqueWork("ALERT_DELETION_REMINDER_$alertId").get().singleOrNull()

    @Test
    fun anEndedAlertIsRemindedOnItsFourteenthDayAndNoneOlderOrOngoing() {
        alerts.value = setOf(alert(1, daysAgo = 3), alert(2, daysAgo = 14), alert(3, daysAgo = 0, ongoing = true))

        assertTrue(runBlocking { reminders(UpdateAlertDeletionRemindersUseCase.Params(true)) }.isSuccess)
        assertEquals(WorkInfo.State.ENQUEUED, reminderOf(1)?.state)
        // Worked example: alert 1 is 3 days old and is reminded on its 14th day, so its delay is
        // 11 days less the time since alert() ran; adding one hour before truncating to whole days
        // turns that slightly short delay back into 11.
        assertEquals(11L, TimeUnit.MILLISECONDS.toDays(reminderOf(1)!!.initialDelayMillis + TimeUnit.HOURS.toMillis(1)))
        // Alert 2 is already 14 days old and alert 3 is ongoing, so neither gets a reminder.
        assertNull(reminderOf(2))
        assertNull(reminderOf(3))
    }

    @Test
    fun whenTheAlertServiceCannotStartTheSwitchStaysOnAndNothingIsScheduled() {
        started = Result.failure(IllegalStateException("no gateway"))
        alerts.value = setOf(alert(1, daysAgo = 3))

        assertTrue(runBlocking { reminders(UpdateAlertDeletionRemindersUseCase.Params(true)) }.isFailure)
        // The session's switch flow still reads true although the use case failed.
        assertTrue(graph.session.get().alertDeletionRemindersEnabledFlow.value)
        assertNull(reminderOf(1))
    }
}
