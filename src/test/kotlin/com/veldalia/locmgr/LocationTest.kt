/*
 * Runs LocHandler under Robolectric with the location manager in LEGACY mode, both providers
 * enabled and location permissions granted. Fixes are fed through the shadow location manager, and
 * what the handler's listener publishes is recorded. Delivery happens on the main looper, so each
 * step idles it before reading the record. from() drains what was already queued, injects one fix
 * and returns only what that fix caused. The second test also asks LocManagerProvider directly
 * which location it would send for a given fix.
 */
package com.veldalia.locmgr

import android.Manifest
import android.app.Application
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import com.veldalia.settings.LocManagerMode
import com.veldalia.settings.VeldaLiaSettingsProxy
import com.veldalia.utils.VeldaLiaAppContext
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The SDK's location manager (network and GPS providers, as a device in LEGACY mode runs it) through LocHandler. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LocationTest {

    /**
     * A plain list is enough: callbacks run on the main looper, which the test drives itself
     * through idle().
     */
    private val received = mutableListOf<Location>()
    private val handler = LocHandler()
    private val system by lazy { RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE) as LocationManager }

    @Before
    fun setUp() {
        val app = RuntimeEnvironment.getApplication()
        VeldaLiaAppContext.setContext(app)
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        VeldaLiaSettingsProxy.writeStringPref("locManagerMode", LocManagerMode.LEGACY.name)
        // The provider keeps its mode across tests, so the mode is only switched when another
        // manager is active.
        if (LocManagerProvider.get() !is LocManagerLegacy) LocManagerProvider.setMode(LocManagerMode.LEGACY)
        shadowOf(system).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true)
        shadowOf(system).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        handler.registerHandler()
        handler.mapCallbackInterface(object : ILocListener {
            // A copy is recorded, so later changes to the SDK's Location object do not alter what
            // the test sees.
            override fun onLocationChanged(loc: Location) { received += Location(loc) }
        })
        idle()
        // Drops what registration published, so each test starts from an empty record.
        received.clear()
    }

    @After
    fun tearDown() {
        handler.deregisterHandler()
        idle()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun fix(provider: String, latitude: Double, accuracy: Float) = Location(provider).apply {
        this.latitude = latitude
        longitude = 2.35
        this.accuracy = accuracy
        // Stamped with the current time so the fix is fresh; the age check subtracts from this
        // time.
        time = System.currentTimeMillis()
    }

    private fun from(provider: String, latitude: Double, accuracy: Float): List<Location> {
        idle() // what registering published (the cached or placeholder fix)
        received.clear()
        shadowOf(system).simulateLocation(fix(provider, latitude, accuracy))
        idle()
        return received.toList()
    }

    @Test
    fun aNetworkFixReachesTheListenerAndAMoreAccurateGpsFixReplacesIt() {
        handler.registerLocationUpdate()
        val network = from(LocationManager.NETWORK_PROVIDER, 48.85, 150f).single()
        // A network fix is republished under the SDK's own provider name.
        assertEquals("CellId", network.provider)
        assertEquals(48.85, handler.location.latitude, 1e-9)

        // GPS is only started for a handler that asks for high accuracy
        assertEquals(emptyList<Location>(), from(LocationManager.GPS_PROVIDER, 48.86, 10f))
        handler.activateHighAccuracyLocationUpdate()
        // After activation the same kind of fix is published, under the GPS provider name.
        val gps = from(LocationManager.GPS_PROVIDER, 48.86, 10f).single()
        assertEquals(LocManager.LOCPROVIDER_GPS, gps.provider)
        assertEquals(48.86, gps.latitude, 1e-9)
    }

    @Test
    fun aLessAccurateFixIsDroppedWhileTheGpsRunsAndAnHourOldFixIsNoLocation() {
        handler.activateHighAccuracyLocationUpdate()
        from(LocationManager.NETWORK_PROVIDER, 48.85, 150f)
        // The kept fix is now this GPS one at 8 m, more accurate than the 150 m network fix.
        from(LocationManager.GPS_PROVIDER, 48.8501, 8f)
        // a GPS fix less accurate than the network's is not published
        assertEquals(emptyList<Location>(), from(LocationManager.GPS_PROVIDER, 48.8502, 300f))
        // nor, while the best precision is asked, one that is near the kept fix and less accurate
        assertEquals(48.8501, LocManagerProvider.getLocationToSend(fix(LocationManager.GPS_PROVIDER, 48.8502, 20f)).latitude, 1e-9)
        // 3,700,000 ms is about 61.7 minutes, just over an hour, which makes the result a
        // no-location fix.
        val old = fix(LocationManager.GPS_PROVIDER, 48.9, 5f).apply { time -= 3_700_000 }
        assertEquals(LocManager.LOCPROVIDER_NOLOC, LocManagerProvider.getLocationToSend(old).provider)
    }
}
