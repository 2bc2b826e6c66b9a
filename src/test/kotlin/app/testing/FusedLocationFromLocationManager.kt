package app.testing

import android.content.Context
import android.location.LocationManager
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import com.google.android.gms.tasks.Tasks
import java.lang.reflect.Proxy
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/**
 * Robolectric's view of LocationServices.getFusedLocationProviderClient, the Play services client that AndroidLocationService
 * asks for the phone's position (these machines have no Play services): a test naming this shadow in its @Config gets a
 * client whose lastLocation is the newest last known location that Robolectric's LocationManager shadow holds (the test sets
 * the phone's position there, ShadowLocationManager.simulateLocation), or null when it holds none. Only lastLocation answers.
 */
@Implements(LocationServices::class)
class FusedLocationFromLocationManager {
    companion object {
        @Implementation
        @JvmStatic
        fun getFusedLocationProviderClient(context: Context): FusedLocationProviderClient =
            Proxy.newProxyInstance(FusedLocationProviderClient::class.java.classLoader, arrayOf(FusedLocationProviderClient::class.java)) { _, method, _ ->
                check(method.name == "getLastLocation") { "FusedLocationProviderClient.${method.name} is not shadowed" }
                val locationManager = context.getSystemService(LocationManager::class.java)!!
                Tasks.forResult(locationManager.allProviders.mapNotNull { locationManager.getLastKnownLocation(it) }.maxByOrNull { it.time })
            } as FusedLocationProviderClient
    }
}
