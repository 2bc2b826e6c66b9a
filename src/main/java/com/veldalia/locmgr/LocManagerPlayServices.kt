/*
 * Keeps one fused location feed from Google Play services and passes each new fix to the shared
 * handler list and to pending timed requests. refreshLocationMode picks a priority and interval
 * from the handlers' flags and from pending timed requests. setLocationRequestMode stores the
 * matching locationRequest, and registerLocationUpdate rebuilds and connects a GoogleApiClient. On
 * connection, onConnected creates the fused client, sends the last known fix and requests updates
 * with the stored request, so the request must be set before the connection completes. Fixes from
 * onConnected and onLocationResult reach notifyLocationChanged only when they differ from
 * lastLocVariable according to isSimilar.
 */
package com.veldalia.locmgr

import android.annotation.SuppressLint
import android.location.Location
import android.location.LocationManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.tasks.TaskExecutors
import com.veldalia.utils.VeldaLiaAppContext
import com.veldalia.utils.VeldaLiaLog

/**
 * The instance is its own connection listener and location callback, so the same object is passed
 * to the client builder, requestLocationUpdates and removeLocationUpdates.
 */
class LocManagerPlayServices : LocManager,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        LocationCallback() {

    /**
     * Created in onConnected and set to null in deregisterLocationUpdate.
     */
    private var fusedLocationProviderClient: FusedLocationProviderClient? = null
    private var googleApiClient: GoogleApiClient? = null
    /**
     * Set only by setLocationRequestMode; while it is null, onConnected requests no updates and
     * logs an error.
     */
    private var locationRequest: LocationRequest? = null

    /**
     * Placeholder fix with provider name "No Loc" until a real fix arrives; checkAllProviders also
     * resets to it when both providers are off.
     */
    private var lastLocVariable: Location = Location("No Loc")
    override fun getLocation(): Location = lastLocVariable

    /**
     * Pending one-shot requests; each leaves the list through deregisterTimedLocHandler or its
     * timeout, and while any remain, refreshLocationMode keeps balanced updates on.
     */
    private val timedLocRequests = ArrayList<TimedLocRequest>()
    override fun getTimedLocRequests(): List<TimedLocRequest> = timedLocRequests

    /**
     * True when at least one handler in the shared list asks for high accuracy; an empty list
     * gives false.
     */
    override fun bestPrecisionAsked(): Boolean =
            LocManagerProvider.handlerList.any { it.locationHighAccuracyUpdateRegistered }

    /**
     * When both providers are off, handlers receive the placeholder fix first; the client is
     * reconnected whatever the provider state.
     */
    override fun checkAllProviders() {
        if (!isGpsEnabled() && !isNetworkEnabled()) {
            // notify of no loc
            lastLocVariable = Location("No Loc")
            notifyLocationChanged(lastLocVariable)
        }
        registerLocationUpdate()
    }

    override fun deregisterHandler(handler: LocHandler) {
        LocManagerProvider.handlerList.remove(handler)
    }

    /**
     * The API client reference is kept after disconnecting, and registerLocationUpdate disconnects
     * it again before building a new one.
     */
    override fun deregisterLocationUpdate() {
        VeldaLiaLog.d("deregisterLocationUpdate")

        fusedLocationProviderClient?.removeLocationUpdates(this)
        fusedLocationProviderClient = null

        googleApiClient?.let {
            it.disconnect()
        }
    }

    /**
     * Removes only the first request whose handler matches; when nothing matches, the update mode
     * is left unchanged.
     */
    override fun deregisterTimedLocHandler(handler: TimedLocRequestHandler?) {
        val toDelete = timedLocRequests.find { it.getHandler() == handler }
        toDelete?.let {
            timedLocRequests.remove(it)
            refreshLocationMode()
        }
    }

    /**
     * Acts on the singleton held by the companion and does nothing if it was never created.
     */
    override fun destroy() {
        instance?.deregisterLocationUpdate()
    }

    /**
     * Returns false when the app context has no LocationManager, so checkAllProviders then treats
     * GPS as off.
     */
    override fun isGpsEnabled(): Boolean {
        val locMgr = VeldaLiaAppContext.locationManager
        return if (locMgr != null) {
            locMgr.isProviderEnabled(LocationManager.GPS_PROVIDER)
        } else {
            false
        }
    }

    /**
     * True as soon as one handler wants either kind of update; timed requests are not counted
     * here.
     */
    override fun isLocationUpdateEnabled(): Boolean {
        LocManagerProvider.handlerList.forEach {
            if (it.locationHighAccuracyUpdateRegistered || it.locationUpdateRegistered) {
                return true
            }
        }
        return false
    }

    override fun isNetworkEnabled(): Boolean {
        val locMgr = VeldaLiaAppContext.locationManager
        return if (locMgr != null) {
            locMgr.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
        } else {
            false
        }
    }

    /**
     * The last known fix is delivered later on the main thread, while updates are requested on the
     * current thread's looper.
     */
    @SuppressLint("MissingPermission")
    override fun onConnected(bundle: Bundle?) {
        VeldaLiaLog.d("onConnected")

        try {
            // First, initialize fused location client and get last location
            val context = VeldaLiaAppContext.getContext()
            // Without a context, an earlier fused client is reused if one exists; if none exists,
            // both calls below are skipped.
            if (context != null) {
                fusedLocationProviderClient =
                        LocationServices.getFusedLocationProviderClient(context)
            }

            // A null last location means none is known yet and is ignored; a fix similar to the
            // current one is not sent again.
            fusedLocationProviderClient?.lastLocation?.addOnSuccessListener(TaskExecutors.MAIN_THREAD) {
                VeldaLiaLog.d("onConnected - Success Listener $it")
                it?.let { location ->
                    if (!location.isSimilar(lastLocVariable)) {
                        val loc = LocManagerProvider.getLocationToSend(location)
                        lastLocVariable = loc
                        notifyLocationChanged(lastLocVariable)
                    }
                }
            }

            val taskLocReq = locationRequest?.let {
                fusedLocationProviderClient?.requestLocationUpdates(locationRequest!!, this, Looper.myLooper())
            }
            // taskLocReq is null when either locationRequest or the fused client is null, so this
            // log covers both cases.
            if (taskLocReq == null) {
                VeldaLiaLog.e("Locationrequest should not be null!")
            }
        } catch (e: SecurityException) {
            VeldaLiaLog.e("onConnected - Missing Location permission")
        }
    }

    override fun onConnectionFailed(result: ConnectionResult) {
        VeldaLiaLog.d("onConnectionFailed")
        // Only a failure that a retry can cure (network or internal error) triggers another full
        // rebuild and connect through registerLocationUpdate. Play services missing, outdated,
        // disabled or invalid would fail again at once; the next refreshLocationMode tries again.
        if (result.errorCode == ConnectionResult.NETWORK_ERROR || result.errorCode == ConnectionResult.INTERNAL_ERROR) {
            registerLocationUpdate()
        }
    }

    /**
     * No recovery is done here; updates resume only through a later registerLocationUpdate call.
     */
    override fun onConnectionSuspended(cause: Int) {
        VeldaLiaLog.d("onConnectionSuspended")
    }

    override fun onLocationResult(result: LocationResult) {
        VeldaLiaLog.d("onLocationResult : $result")
        // Only the newest fix in the batch is used and earlier ones are dropped; an empty batch
        // gives null and is ignored.
        val location = result.locations.lastOrNull()

        if (location != null && !location.isSimilar(lastLocVariable)) {
            // The stored value is the converted fix, so later isSimilar checks compare against
            // what handlers actually received.
            val loc = LocManagerProvider.getLocationToSend(location)
            lastLocVariable = loc
            notifyLocationChanged(loc)
        }
    }

    override fun refreshLocationMode() {
        // High accuracy wins: one handler asking for it sets a 5000 ms interval even if others
        // only want balanced. Balanced (30000 ms) applies only when nobody asks for high accuracy.
        // With no registered handler and no pending timed request, updates are stopped.
        LocManagerProvider.handlerList.forEach {
            if (it.locationHighAccuracyUpdateRegistered) {
                VeldaLiaLog.i("refreshLocationMode - high accuracy location updates enabled")
                setLocationRequestMode(LocationRequest.PRIORITY_HIGH_ACCURACY, 5000L)
                registerLocationUpdate()
                return
            }
        }
        LocManagerProvider.handlerList.forEach {
            if (it.locationUpdateRegistered) {
                VeldaLiaLog.i("refreshLocationMode - balanced power / accuracy location updates enabled")
                setLocationRequestMode(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY, 30000L)
                registerLocationUpdate()
                return
            }
        }

        if (timedLocRequests.isNotEmpty()) {
            VeldaLiaLog.i("refreshLocationMode - balanced power / accuracy location updates enabled for timed requests")
            setLocationRequestMode(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY, 30000L)
            registerLocationUpdate()
            return
        }

        // Nobody asks for location update
        VeldaLiaLog.i("refreshLocationMode - location updates disabled")
        deregisterLocationUpdate()
    }

    override fun registerHandler(handler: LocHandler) {
        LocManagerProvider.handlerList.add(handler)
    }

    /**
     * Each call discards the old client and builds a new one, so refreshLocationMode can call it
     * again and again; connect leads to onConnected or onConnectionFailed.
     */
    override fun registerLocationUpdate() {
        VeldaLiaLog.d("registerLocationUpdate")

        val context = VeldaLiaAppContext.getContext()

        if (context != null) {
            googleApiClient?.disconnect()
            // Builds the API client for the location API, with this instance as connection listener
            googleApiClient = GoogleApiClient.Builder(context)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build()
        }
        // Without a context, the previous client, if any, is connected again.
        googleApiClient?.connect()
    }

    /**
     * The timeout runs on the calling thread's looper through Handler(), so this must be called
     * from a thread that has one. Example: timoutInSec 10 gives a 10000 ms delay.
     */
    override fun registerTimedLocHandler(handler: TimedLocRequestHandler, timoutInSec: Int) {
        val locReq = TimedLocRequest(handler)
        timedLocRequests.add(locReq)
        refreshLocationMode()

        Handler().postDelayed(
                {
                    // The timeout event fires only for a request that is still pending; the mode
                    // is refreshed either way, so updates stop once nothing else needs them.
                    if (timedLocRequests.contains(locReq)) {
                        locReq.getHandler()?.FireEvtLocationTimeout()
                    }
                    timedLocRequests.remove(locReq)
                    refreshLocationMode()
                },
                timoutInSec.toLong() * 1000L
        )
    }

    /**
     * Handlers are told before timed requests, and each list is iterated while holding its own
     * monitor.
     */
    private fun notifyLocationChanged(newLoc: Location) {
        VeldaLiaLog.i("notifyLocationChanged")
        synchronized(LocManagerProvider.handlerList) {
            LocManagerProvider.handlerList.forEach { handler ->
                handler.fireEvtLocationChanged(newLoc)
            }
        }
        synchronized(timedLocRequests) {
            timedLocRequests.forEach {
                it.getHandler()?.FireEvtLocationUpdate(newLoc)
            }
        }
    }

    /**
     * The fastest interval equals the interval, so updates come no faster than asked; the settings
     * check is started but its result is not read.
     */
    private fun setLocationRequestMode(priority: Int, interval: Long) {
        VeldaLiaLog.d("setLocationRequestMode with mode: $priority, interval: $interval")
        val mLocReq = LocationRequest.create()
        mLocReq.setPriority(priority)
        mLocReq.setInterval(interval)
        if (interval < 0L) {
            throw IllegalArgumentException(String.format("illegal fastest interval: %d", interval))
        }
        mLocReq.setFastestInterval(interval)

        // onConnected reads this when the next connection completes.
        locationRequest = mLocReq

        val locationRequests = ArrayList<LocationRequest>()

        locationRequest?.let {
            locationRequests.add(it)
        }

        val builder = LocationSettingsRequest.Builder().addAllLocationRequests(locationRequests).build()
        val context = VeldaLiaAppContext.getContext()
        if (context != null) {
            LocationServices.getSettingsClient(context).checkLocationSettings(builder)
        }
    }

    companion object {
        /**
         * Single shared instance, created on the first call to get or instantiate.
         */
        private var instance: LocManagerPlayServices? = null

        fun get() : LocManagerPlayServices {
           if (instance == null) {
               instantiate()
           }

            return instance!!
        }

        /**
         * Returns true whether it created the instance or one already existed.
         */
        fun instantiate() : Boolean {
            if (instance == null) {
                instance = LocManagerPlayServices()
            }

            return true
        }

        fun isInstantiated() : Boolean {
            return instance != null
        }
    }
}
