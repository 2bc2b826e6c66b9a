package fr.sytabex.settings.ui.triggers

import android.Manifest
import android.app.NotificationManager
import androidx.lifecycle.ViewModelProvider
import androidx.work.Configuration
import androidx.work.WorkInfo
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.TestWorkManagerImpl
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import app.testing.AppStartRunner
import app.testing.Screens
import app.testing.appGraph
import app.testing.waitFor
import fr.sytabex.app_elles.core.android.AppEllesApplication
import fr.sytabex.app_elles.services.triggers.AdditionalTriggerModesService
import fr.sytabex.app_elles.ui.clickTagged
import fr.sytabex.app_elles.ui.idle
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.util.concurrent.Executor

/** The trigger modes settings screen, as the app graph opens it: a switch turns a mode on and the service check follows it. */
@RunWith(AppStartRunner::class)
@Config(application = AppEllesApplication::class)
class TriggerModesTest {
    private val application = RuntimeEnvironment.getApplication() as AppEllesApplication
    private val session = appGraph.session.get()
    private val workManagerBefore = runCatching { WorkManagerImpl.getInstance() }.getOrNull()

    /** WorkManager's test set-up (as work-testing's) with the app's worker factory (AppComponent2's), running work on the caller's thread. */
    private val workManager: WorkManagerImpl = run {
        val now = Executor { it.run() }
        // Robolectric gives the manifest's named application no process name: WorkManager runs work in the package's
        val configuration = Configuration.Builder().setWorkerFactory(application.workManagerConfiguration.workerFactory)
            .setExecutor(now).setTaskExecutor(now).setDefaultProcessName(application.packageName).build()
        TestWorkManagerImpl(application, configuration, WorkManagerTaskExecutor(now)).also { WorkManagerImpl.setDelegate(it) }
    }

    private val screens = Screens()

    @After
    fun tearDown() {
        screens.close()
        WorkManagerImpl.setDelegate(workManagerBefore)
    }

    private fun openTriggerModes(): TriggersActivity {
        shadowOf(application).grantPermissions(
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION, Manifest.permission.RECORD_AUDIO,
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
