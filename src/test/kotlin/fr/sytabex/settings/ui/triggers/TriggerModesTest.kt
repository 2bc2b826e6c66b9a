package fr.sytabex.settings.ui.triggers

import alert.listeners.AlertReceivedAudioPlayer
import android.Manifest
import android.app.NotificationManager
import android.content.Context
import androidx.core.app.NotificationManagerCompat
import androidx.lifecycle.ViewModelProvider
import androidx.work.Configuration
import androidx.work.ListenableWorker
import androidx.work.WorkInfo
import androidx.work.WorkerFactory
import androidx.work.WorkerParameters
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.TestWorkManagerImpl
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import app.alert.PlaybackController
import app.alertstate.AlertNotifier
import app.coroutines.CoroutinesDispatcherProvider
import app.navigation.ScreensNavigator
import app.notify.NotificationServiceImpl
import app.scheduling.AdditionalTriggersWorkerScheduler
import app.scheduling.ForegroundServiceStarter
import app.sectors.SectorUpdateScheduler
import app.testing.ActivityGraphApplication
import app.testing.Screens
import app.testing.BackendGraph
import app.testing.recorder
import app.testing.waitFor
import fr.sytabex.app_elles.services.triggers.AdditionalTriggerModesService
import fr.sytabex.app_elles.services.triggers.AdditionalTriggerModesServiceCheckerWorker
import fr.sytabex.app_elles.ui.clickTagged
import fr.sytabex.app_elles.ui.idle
import kotlinx.coroutines.Dispatchers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import triggers.AdditionalTriggersRepository
import java.util.concurrent.Executor

/** The trigger modes settings screen: a switch turns a mode on and the service check follows it. */
@RunWith(RobolectricTestRunner::class)
@Config(application = ActivityGraphApplication::class)
class TriggerModesTest {
    private val application = RuntimeEnvironment.getApplication() as ActivityGraphApplication
    private val graph = BackendGraph(application)
    private val session = graph.session
    private val calls = mutableListOf<String>()
    private val workManagerBefore = runCatching { WorkManagerImpl.getInstance() }.getOrNull()

    /** The checker worker built as AppComponent2's worker factory (slot 29) builds it. */
    private val workers = object : WorkerFactory() {
        override fun createWorker(context: Context, workerClassName: String, parameters: WorkerParameters): ListenableWorker? {
            if (workerClassName != AdditionalTriggerModesServiceCheckerWorker::class.java.name) return null
            val notifications = NotificationServiceImpl(
                AlertReceivedAudioPlayer(application), recorder<PlaybackController>(calls), graph.analyticsService, application,
                CoroutinesDispatcherProvider(Dispatchers.Unconfined, Dispatchers.Unconfined, Dispatchers.Unconfined, Dispatchers.Unconfined),
                AlertNotifier(recorder(calls)), NotificationManagerCompat.from(application), SectorUpdateScheduler(workManager),
                graph.createRequestTimeService(),
            )
            val starter = ForegroundServiceStarter(application, NotificationManagerCompat.from(application), notifications, AdditionalTriggersRepository(session))
            return AdditionalTriggerModesServiceCheckerWorker(context, parameters, starter)
        }
    }

    /** WorkManager's test set-up (as work-testing's) with the app's worker factory, running work on the caller's thread. */
    private val workManager: WorkManagerImpl = run {
        val now = Executor { it.run() }
        // Robolectric gives the manifest's named application no process name: WorkManager runs work in the package's
        val configuration = Configuration.Builder().setWorkerFactory(workers).setExecutor(now).setTaskExecutor(now)
            .setDefaultProcessName(application.packageName).build()
        TestWorkManagerImpl(application, configuration, WorkManagerTaskExecutor(now)).also { WorkManagerImpl.setDelegate(it) }
    }

    private val screens = Screens()

    @After
    fun tearDown() {
        screens.close()
        WorkManagerImpl.setDelegate(workManagerBefore)
        graph.stop()
    }

    private fun openTriggerModes(): TriggersActivity {
        shadowOf(application).grantPermissions(
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION, Manifest.permission.RECORD_AUDIO,
        )
        application.inject = { activity ->
            activity as TriggersActivity
            activity.analyticsService = graph.analyticsService
            activity.screensNavigator = recorder<ScreensNavigator>(calls)
        }
        application.viewModels = mapOf(
            TriggerModesViewModel::class.java to { _ ->
                TriggerModesViewModel(
                    graph.analyticsService,
                    AdditionalTriggersWorkerScheduler(AdditionalTriggersRepository(session), workManager),
                    AdditionalTriggersRepository(session),
                )
            },
        )
        return screens.open(TriggersActivity::class.java)
    }

    private fun model(screen: TriggersActivity) = ViewModelProvider(screen)[TriggerModesViewModel::class.java]

    private fun checkerWork(): List<WorkInfo> =
        workManager.getWorkInfosForUniqueWork("fr.sytabex.app_elles.domain.WORKER_NAME_ADDITIONAL_TRIGGERS_SERVICE_CHECKER").get()

    @Test
    fun switchingAModeOnStoresItAndStartsTheServiceCheck() {
        val screen = openTriggerModes()
        clickTagged(screen, "triggerModeItemSwitch_audioJack")
        idle()

        assertTrue(session.triggerHeadsetUnpluggedFlow.value)
        assertFalse(session.triggerOnOffFlow.value)
        // The periodic check ran once through the program's worker (without the graph's factory it ends FAILED) and
        // waits for its next period; the check either started the trigger modes service (app in front) or asked for
        // the app to be opened (Robolectric's process lifecycle isn't tied to this test's activities).
        val enqueued = System.currentTimeMillis()
        waitFor(::idle) { checkerWork().single().nextScheduleTimeMillis > enqueued + 10 * 60_000 }
        assertEquals(WorkInfo.State.ENQUEUED, checkerWork().single().state)
        val notifications = shadowOf(application.getSystemService(NotificationManager::class.java)).allNotifications
        val started = shadowOf(application).nextStartedService?.component?.className
        assertTrue(started == AdditionalTriggerModesService::class.java.name || shadowOf(notifications.single()).contentTitle == "Open App-Elles")

        // Both modes off: the check is cancelled.
        waitFor(::idle) { model(screen).triggerModes.value.first { it.id == "audioJack" }.isChecked }
        idle()
        clickTagged(screen, "triggerModeItemSwitch_audioJack")
        idle()
        assertFalse(session.triggerHeadsetUnpluggedFlow.value)
        assertEquals(WorkInfo.State.CANCELLED, checkerWork().single().state)
    }

    @Test
    fun theCheckStaysWhileTheOtherModeIsOn() {
        session.setTriggerOnOff(true)
        val screen = openTriggerModes()
        clickTagged(screen, "triggerModeItemSwitch_audioJack")
        waitFor(::idle) { model(screen).triggerModes.value.first { it.id == "audioJack" }.isChecked }
        idle()
        clickTagged(screen, "triggerModeItemSwitch_audioJack")
        idle()
        assertFalse(session.triggerHeadsetUnpluggedFlow.value)
        waitFor(::idle) { checkerWork().single().state == WorkInfo.State.ENQUEUED }
        assertEquals(WorkInfo.State.ENQUEUED, checkerWork().single().state)
    }
}
