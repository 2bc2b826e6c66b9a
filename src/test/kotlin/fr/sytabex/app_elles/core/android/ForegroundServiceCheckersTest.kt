package fr.sytabex.app_elles.core.android

import android.Manifest
import android.app.Activity
import android.os.Looper
import app.testing.AppStartRunner
import app.testing.appGraph
import fr.sytabex.app_elles.services.triggers.AdditionalTriggerModesService
import fr.sytabex.appelles.beacon.services.BeaconService
import fr.sytabex.appelles.wristband.data.StoredWristband
import fr.sytabex.appelles.wristband.services.BleWristbandService
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The application's foreground-service checkers: on each return of the app to the foreground it runs them, and
 * each starts its service when its mode is on or its accessory paired and the permissions allow it.
 */
@RunWith(AppStartRunner::class)
@Config(application = AppEllesApplication::class)
class ForegroundServiceCheckersTest {
    private val application = RuntimeEnvironment.getApplication()

    /** The app comes to the foreground (an activity of it resumes), then goes back (the process's pause comes 700 ms later). */
    private fun returnToTheForeground(): List<String> {
        Robolectric.buildActivity(Activity::class.java).setup().pause().stop()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        return generateSequence { shadowOf(application).nextStartedService }.map { it.component!!.className }.toList()
    }

    @Test
    fun eachReturnToTheForegroundStartsTheServicesOfTheModesOnAndTheAccessoriesPaired() {
        shadowOf(application).grantPermissions(
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.RECORD_AUDIO,
            Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
        )
        assertEquals(emptyList<String>(), returnToTheForeground())

        appGraph.session.get().setTriggerOnOff(true)
        appGraph.beaconStore.get().setAddress("C4:00:00:00:00:01")
        appGraph.wristbandStore.get().saveWristband(StoredWristband("C4:00:00:00:00:02", "Band"))
        // The trigger modes' service also needs the location in the background.
        assertEquals(listOf(BeaconService::class.java.name, BleWristbandService::class.java.name), returnToTheForeground())

        shadowOf(application).grantPermissions(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
        assertEquals(
            listOf(AdditionalTriggerModesService::class.java.name, BeaconService::class.java.name, BleWristbandService::class.java.name),
            returnToTheForeground(),
        )
    }
}
