package app.init

import android.app.Application
import androidx.work.WorkInfo
import app.beacon2.BeaconServiceCheckerScheduler
import app.beacon2.BeaconStateSyncer
import app.launches.AppLaunchesCounter
import app.launches.init.AppLaunchesInitializer
import app.testing.AppGraph
import fr.sytabex.appelles.wristband.data.StoredWristband
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import wristband.worker.WristbandCheckerScheduler
import wristband.worker.WristbandStateUpdater

/**
 * The start-up initializers of the paired accessories and of the launch count, as AppComponent2's
 * initializer set builds them and the application runs them (each `execute(null)` in turn).
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class StartInitializersTest {
    private val application = RuntimeEnvironment.getApplication()
    private val graph = AppGraph(application)
    private val workManager = graph.backend.createPreferencesClient()
    private val launches = AppLaunchesCounter(graph.backend.sharedPreferences)
    private val appInitializers = listOf(
        BeaconStateSyncer(BeaconServiceCheckerScheduler(graph.beaconStore, workManager), graph.beaconStore),
        AppLaunchesInitializer(launches),
        WristbandStateUpdater(WristbandCheckerScheduler(graph.wristbandStore, workManager), graph.wristbandStore),
    )

    @After
    fun tearDown() = graph.stop()

    private fun start() = runBlocking { appInitializers.forEach { it.execute(null) } }

    private val checkNames = listOf(
        "fr.sytabex.app_elles.WORKER_NAME_BEACON_SERVICE_CHECKER", "fr.sytabex.app_elles.WORKER_NAME_BLE_WRISTBAND_SERVICE_CHECKER",
    )

    private fun checks(name: String) = workManager.getWorkInfosForUniqueWork(name).get().map { it.state }

    @Test
    fun eachStartSchedulesTheChecksOfThePairedButtonAndWristbandCancelsThemOnceUnpairedAndCountsTheLaunch() {
        graph.beaconStore.setAddress("C4:00:00:00:00:01")
        graph.wristbandStore.saveWristband(StoredWristband("C4:00:00:00:00:02", "Band"))
        start()
        assertEquals(listOf(true, true), checkNames.map { WorkInfo.State.ENQUEUED in checks(it) })

        graph.beaconStore.setAddress(null)
        graph.wristbandStore.saveWristband(null)
        start()
        assertEquals(listOf(false, false), checkNames.map { WorkInfo.State.ENQUEUED in checks(it) })
        assertEquals(2, launches.count())
    }
}
