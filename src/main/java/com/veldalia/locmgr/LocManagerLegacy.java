/*
 * Tracks the device location through Android's LocationManager with three states: idle, network
 * updates only, and network plus GPS updates. registerLocationUpdate moves idle to locationCellId
 * and activateGpsLocation moves that to locationGps; deactivateGpsLocation and
 * deregisterLocationUpdate step back down. refreshLocationMode picks the state by counting the
 * LocHandler flags in LocManagerProvider.handlerList and the pending timed requests. Each listener
 * stores its latest fix, checks whether it beats the other provider's fix, and passes the winner
 * through onLocation, which filters it via LocManagerProvider.getLocationToSend and fans it out to
 * handlers and timed requests.
 */
package com.veldalia.locmgr;

import android.annotation.SuppressLint;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import com.veldalia.utils.VeldaLiaAppContext;
import com.veldalia.utils.VeldaLiaLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Class : LocManagerLegacy.java
 *
 * Location manager based on the Android LocationManager.
 * It uses the network provider (cell id) and, when high accuracy
 * is requested, the GPS provider.
 */

public class LocManagerLegacy implements LocManager {
    /*
     * Private static attributes
     */

    // Minimal time (ms) for an update
    private final static long LOCATION_UPDATE_MIN_INTERVAL_MS = 3000;

    // Singleton instance
    private static LocManagerLegacy instance = null;

    // Last Location information
    private static Location lastLoc = new Location(LocManager.LOCPROVIDER_NOLOC);

    /*
     * Private attributes
     */

    // Store Android location provider instance
    private LocationManager locationManager = null;

    // Store Android GSM location (cellId)
    private TelephonyManager telephonyManager = null;

    // location manager status
    private LocManagerStatus status = LocManagerStatus.idle;

    // "Cached" cellId location -- allows us to choose GPS is we have one!
    private Location lastCellIdLoc = new Location(LocManager.LOCPROVIDER_NOLOC);
    /**
     * Starts as a NOLOC placeholder; the network listener reads any provider other than "GPS" here
     * as no GPS fix having arrived yet.
     */
    private Location lastGpsLoc = new Location(LocManager.LOCPROVIDER_NOLOC);

    // List of User requested timed location
    private List<TimedLocRequest> timedLocRequests = new ArrayList();

    // nr of requesters for high accuracy loc
    private int gpsActivation = 0;

    /**
     * These static accessors take the instance explicitly; the anonymous listeners below read and
     * replace the cached fixes, the status and the request list through them.
     */
    public static Location getLastCellIdLoc(LocManagerLegacy locManagerLegacy) {
        return locManagerLegacy.lastCellIdLoc;
    }

    public static Location getLastGpsLoc(LocManagerLegacy locManagerLegacy) {
        return locManagerLegacy.lastGpsLoc;
    }

    public static LocManagerStatus getStatus(LocManagerLegacy locManagerLegacy) {
        return locManagerLegacy.status;
    }

    public static TelephonyManager getTelephonyManager(LocManagerLegacy locManagerLegacy) {
        return locManagerLegacy.telephonyManager;
    }

    /**
     * Returns the live list, raw-typed and not a copy; the timeout runnable uses it for contains
     * and remove.
     */
    public static List getTimedLocRequestList(LocManagerLegacy locManagerLegacy) {
        return locManagerLegacy.timedLocRequests;
    }

    public static void setLastCellIdLoc(LocManagerLegacy locManagerLegacy, Location location) {
        locManagerLegacy.lastCellIdLoc = location;
    }

    public static void setLastGpsLoc(LocManagerLegacy locManagerLegacy, Location location) {
        locManagerLegacy.lastGpsLoc = location;
    }

    /*
     * Static functions providing the singleton instance
     */
    public static LocManagerLegacy get() {
        // Lazily creates the singleton on first access, so get does not return null.
        if (instance == null) {
            instantiate();
        }

        return instance;
    }

    public static void handleLocation(LocManagerLegacy locManagerLegacy, Location location) {
        locManagerLegacy.onLocation(location);
    }

    /**
     * Returns true only when it created the instance; a second call logs an error, keeps the
     * existing instance and returns false.
     */
    public static boolean instantiate() {
        boolean b = true;
        if (instance == null) {
            VeldaLiaLog.w("Instantiate LocManager");
            instance = new LocManagerLegacy();
        } else {
            VeldaLiaLog.e("LocManager.instantiate : instance already existing");
            b = false;
        }
        return b;
    }

    public static boolean isInstantiated() {
        if (instance != null) return true;
        else return false;
    }

    /**
     * Defaults to true: when locationManager is null or the name is not in getAllProviders, the
     * provider counts as enabled, and only a listed provider is queried. For example, before the
     * first registerLocationUpdate, isNetworkEnabled returns true.
     */
    private boolean isProviderEnabled(String pProviderName) {
        boolean bFound = true;

        if (locationManager != null) {
            List<String> lProviders = locationManager.getAllProviders();
            if (lProviders.contains(pProviderName)) {
                bFound = locationManager.isProviderEnabled(pProviderName);
            }
        }
        return bFound;
    }

    /**
     * Every handler gets the same Location object, posted to its own queue through
     * fireEvtLocationChanged; a null location skips the handlers.
     */
    private void notifyLocationChanged(Location pLoc) {
        List<LocHandler> lHandler = LocManagerProvider.handlerList;
        if (lHandler != null) {
            if (pLoc != null) {
                for (LocHandler lLocHandler : lHandler) {
                    lLocHandler.fireEvtLocationChanged((Location) pLoc);
                }
            }
        }

        if (timedLocRequests != null) {
            synchronized (timedLocRequests) {
                for (TimedLocRequest lLoc : timedLocRequests) {
                    // Each timed request gets its own copy made by the Location copy constructor;
                    // the loop holds the list's monitor, the same one refreshLocationMode takes.
                    Location lCullLocation = new Location(pLoc);
                    (lLoc.getHandler()).FireEvtLocationUpdate(lCullLocation);
                }
            }
        }
    }

    private void onLocation(Location pNewLocation) {

        // A fix is published only when the location chosen by LocManagerProvider.getLocationToSend
        // is not similar, per LocationExtensionsKt.isSimilar, to the last published one; that call
        // can return a NOLOC placeholder for a fix older than an hour, or keep an earlier, more
        // accurate fix.
        if (!LocationExtensionsKt.isSimilar(LocManagerLegacy.lastLoc, LocManagerProvider.getLocationToSend(pNewLocation))) {
            LocManagerLegacy.lastLoc = LocManagerProvider.getLocationToSend(pNewLocation);
            notifyLocationChanged(LocManagerLegacy.lastLoc);
        }
    }

    @SuppressLint("MissingPermission")
    public void activateGpsLocation() {
        // Network updates come first because GPS is only requested from locationCellId; if that
        // registration failed, status stays idle and the last branch just logs.
        registerLocationUpdate();

        VeldaLiaLog.i("activateGpsLocation");
        if (status == LocManagerStatus.locationCellId) {
            try {
                // GPS is polled every 3000 ms with no minimum distance, so fixes keep arriving
                // while the device is still.
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                                                       LOCATION_UPDATE_MIN_INTERVAL_MS,
                                                       0,
                                                       gpsLocListener);
                // Set only once the request above succeeded. Only deactivateGpsLocation moves it
                // back to locationCellId.
                status = LocManagerStatus.locationGps;
            } catch (SecurityException elE) {
                VeldaLiaLog.e("can't activateGpsLocation because of : " + elE.getMessage());
            } catch (IllegalArgumentException e0) {
                VeldaLiaLog.e("provider doesn't exist: GPS");
            }
        } else if (status == LocManagerStatus.locationGps) {
            VeldaLiaLog.w("activateGpsLocation : GPS Location already activated");
        } else {
            VeldaLiaLog.w("activateGpsLocation : Unable to activate GPS Location");
        }
    }

    /**
     * gpsActivation holds the high-accuracy requester count from the latest refreshLocationMode
     * run; getLocationToSend uses this answer to decide whether to hold an earlier, more accurate
     * fix.
     */
    public boolean bestPrecisionAsked() {
        return gpsActivation > 0;
    }

    /**
     * Allows caller to check if the network provider is available
     * and, if not, reset the last location to "No Loc"
     */
    public void checkAllProviders() {
        // With the network provider off, the shared lastLoc is overwritten in place with 0, 0,
        // accuracy 999999 and the NOLOC label, then sent straight to notifyLocationChanged,
        // skipping the similarity check in onLocation.
        if (!isNetworkEnabled()) {

            LocManagerLegacy.lastLoc.setLatitude(0);
            LocManagerLegacy.lastLoc.setLongitude(0);
            LocManagerLegacy.lastLoc.setAccuracy(999999);
            LocManagerLegacy.lastLoc.setProvider(LocManager.LOCPROVIDER_NOLOC);

            notifyLocationChanged(lastLoc);
        }

        // Network registration is attempted whether or not the provider is enabled.
        registerLocationUpdate();
    }

    @SuppressLint("MissingPermission")
    public void deactivateGpsLocation() {
        VeldaLiaLog.i("deactivateGpsLocation");
        if (status == LocManagerLegacy.LocManagerStatus.locationGps) {
            locationManager.removeUpdates(gpsLocListener);
            status = LocManagerLegacy.LocManagerStatus.locationCellId;
            // Republishes the cached network fix so listeners move off the last GPS fix; it still
            // goes through the similarity check in onLocation.
            onLocation(lastCellIdLoc);
        }
    }

    public void deregisterHandler(LocHandler pHandler) {
        List<LocHandler> lLocHandler = LocManagerProvider.handlerList;
        // Removal does not recount providers; LocHandler.deregisterHandler clears that handler's
        // flags and refreshes before calling this.
        if (lLocHandler == null) return;
        else lLocHandler.remove(pHandler);
    }

    // Use to stop all registered location services
    // Methods
    //  - Network (cell id)
    //  - GPS
    @SuppressLint("MissingPermission")
    public void deregisterLocationUpdate() {
        VeldaLiaLog.i("deregisterLocationUpdate");

        // From locationGps the GPS step drops status to locationCellId, so the second check also
        // passes and one call reaches idle.
        if (status == LocManagerStatus.locationGps) {
            deactivateGpsLocation();
        }

        if (status == LocManagerStatus.locationCellId) {
            locationManager.removeUpdates(cellIdLocListener);
            // The reference is dropped; registerLocationUpdate fetches it again, and until then
            // isProviderEnabled reports every provider as enabled.
            locationManager = null;
            status = LocManagerStatus.idle;
        }
    }

    /**
     * Removes only the first request whose handler is this exact instance (reference comparison).
     * The delayed timeout posted at registration is not cancelled, but it no longer reaches the
     * handler once removed. The providers are recounted here.
     */
    public void deregisterTimedLocHandler(TimedLocRequestHandler pHandler) {
        Iterator<TimedLocRequest> iterator = timedLocRequests.iterator();
        TimedLocRequest lLoc = null;
        while (iterator.hasNext()) {
            TimedLocRequest lCurrent = iterator.next();
            if (lCurrent.getHandler() == pHandler) {
                lLoc = lCurrent;
                break;
            }
        }
        if (lLoc != null) {
            timedLocRequests.remove(lLoc);
            // Recounting after removal lets GPS and network updates stop when this was the last
            // requester.
            refreshLocationMode();
        }
    }

    public void destroy() {
        VeldaLiaLog.w("Destroy LocManager");
        // Stops all updates, then clears the singleton so the next get builds a fresh manager; the
        // static lastLoc keeps its value across this.
        LocManagerLegacy.instance.deregisterLocationUpdate();
        LocManagerLegacy.instance = null;
    }

    /**
     * Function used to know the most precise location received by the phone
     */
    public Location getLocation() {
        // Returns the shared static object itself, the one checkAllProviders edits in place, not a
        // copy.
        return LocManagerLegacy.lastLoc;
    }

    public List<TimedLocRequest> getTimedLocRequests() {
        return timedLocRequests;
    }

    public boolean isGpsEnabled() {
        // "gps" and "network" below equal LocationManager.GPS_PROVIDER and NETWORK_PROVIDER; an
        // unknown provider falls back to the default in isProviderEnabled.
        return isProviderEnabled("gps");

    }

    public boolean isLocationUpdateEnabled() {
        // Reads only the package-visible handler flags; pending timed requests do not count here,
        // unlike in refreshLocationMode.
        List<LocHandler> lHandler = LocManagerProvider.handlerList;
        if (lHandler != null) {
            for (LocHandler lLocHandler : lHandler) {
                if (lLocHandler.locationUpdateRegistered) return true;
                if (lLocHandler.locationHighAccuracyUpdateRegistered) return true;
            }
        }

        return false;
    }

    /**
     * Function used to know if the network provider is enabled or not
     */
    public boolean isNetworkEnabled() {
        return isProviderEnabled("network");
    }

    // Count the requesters of network and high accuracy (GPS) updates
    // and activate or deactivate the providers accordingly
    public void refreshLocationMode() {
        // Counts are rebuilt from zero on each call. Example: one handler with only
        // locationUpdateRegistered, one with both flags and one timed request give lLowPriority 3
        // and gpsActivation 2, so GPS is activated.
        int lLowPriority = 0;

        gpsActivation = 0;

        VeldaLiaLog.i("setLocationMode");

        List<LocHandler> lHandler = LocManagerProvider.handlerList;

        if (lHandler != null) {
            for (LocHandler lLocHandler : lHandler) {
                if (lLocHandler.locationUpdateRegistered) lLowPriority++;
                if (lLocHandler.locationHighAccuracyUpdateRegistered) gpsActivation++;
            }
        }

        if (timedLocRequests != null) {
            synchronized (timedLocRequests) {
                // Each timed request counts as both a network and a high-accuracy requester, so
                // any pending request keeps GPS on.
                for (TimedLocRequest lLoc : timedLocRequests) {
                    lLowPriority++;
                    gpsActivation++;
                }
            }
        }

        VeldaLiaLog.i("setLocationMode (Cell:" + lLowPriority + " - GPS:" + gpsActivation + ")");

        // activateGpsLocation already registers network updates; when GPS came up, the following
        // registerLocationUpdate only logs.
        if (gpsActivation > 0) {
            activateGpsLocation();
            registerLocationUpdate();
        } else {
            // GPS is dropped before the network decision, so with no requesters
            // deregisterLocationUpdate sees locationCellId or idle.
            deactivateGpsLocation();

            if (lLowPriority > 0) registerLocationUpdate();
            else deregisterLocationUpdate();
        }
    }

    public void registerHandler(LocHandler pHandler) {
        List<LocHandler> lLocHandler = LocManagerProvider.handlerList;
        // Adds the handler without recounting; its flags take effect at the next
        // refreshLocationMode.
        lLocHandler.add(pHandler);
    }

    // Use to start the network location service
    @SuppressLint("MissingPermission")
    public void registerLocationUpdate() {
        VeldaLiaLog.i("registerLocationUpdate");

        // Check if location manager is already registered
        if ((status != LocManagerStatus.idle) && (status != LocManagerStatus.locationCellId)) {
            // In locationGps nothing is requested again; from idle or locationCellId the network
            // request below is repeated.
            VeldaLiaLog.v("registerLocationUpdate : Location updates already registered");
        }
        else {
            // Retrieve : Location manager instance
            locationManager = VeldaLiaAppContext.getLocationManager();
            telephonyManager = VeldaLiaAppContext.getTelephonyManager();

            // Connect network location services
            try {
                // Network fixes come every 3000 ms and only after at least 5 metres of movement;
                // on a missing permission or provider the method returns with status unchanged, so
                // activateGpsLocation cannot go on to GPS.
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
                                                       LocManagerLegacy.LOCATION_UPDATE_MIN_INTERVAL_MS,
                                                       5,
                                                       cellIdLocListener);
            } catch (SecurityException elE) {
                VeldaLiaLog.e("can't requestLocationUpdates because of : " + elE.getMessage());
                return;
            } catch (IllegalArgumentException e0) {
                VeldaLiaLog.e("provider doesn't exist: Network");
                return;
            }

            // print out the providers the system supplies
            List<String> providers = locationManager.getAllProviders();
            // The provider listing is for logging only.
            VeldaLiaLog.i(providers.size() + " providers:");
            for (String provider : providers) {
                boolean enabled = isProviderEnabled(provider);
                VeldaLiaLog.i("  - " + provider + ": " + (enabled ? "enabled" : "disabled"));
            }

            // Set once the network request succeeded; from here activateGpsLocation can request
            // GPS.
            status = LocManagerStatus.locationCellId;

            // set up a default location if necessary
            // see if we can use that to go ahead and get a base location

            lastCellIdLoc = new Location(LocManager.LOCPROVIDER_NOLOC);
            // Any earlier network fix is replaced by this placeholder, 0, 0 with accuracy
            // 1000000000, which is stored when the system has no cached network fix; in
            // locationGps a GPS fix with a smaller accuracy value beats it.
            lastCellIdLoc.setLatitude(0);
            lastCellIdLoc.setLongitude(0);
            lastCellIdLoc.setAccuracy(1000000000);

            try {
                // retrieve old position from cache
                if (locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER) != null) {
                    // The system's cached network fix replaces the placeholder and is relabelled
                    // CellId; a 0, 0 fix is kept and only logged.
                    lastCellIdLoc = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                    if ((lastCellIdLoc.getLongitude() == 0) && (lastCellIdLoc.getLatitude() == 0)) {
                        VeldaLiaLog.w("Problem: the initial last known location is lat 0.0 lon 0.0");
                    }
                    lastCellIdLoc.setProvider(LocManager.LOCPROVIDER_CELLID);
                } else {
                    VeldaLiaLog.e("Error: initial last known location is null !!!!");
                }
            } catch (SecurityException elE) {
                // Without location permission the placeholder stays and is still passed to
                // onLocation below.
                VeldaLiaLog.e("No Location right");
            }

            // Store this location
            onLocation(lastCellIdLoc);
        }
    }

    // Register a timed location request, removed after the timeout (in seconds)
    public void registerTimedLocHandler(TimedLocRequestHandler pHandler, int pSecondsTimeout) {
        // The request is listed and counted before the timer starts, so GPS is already on while
        // the delay runs.
        final TimedLocRequest req = new TimedLocRequest(pHandler);
        timedLocRequests.add(req);
        refreshLocationMode();

        // new Handler() binds to the calling thread's Looper, so this must run on a thread that
        // has one, and the timeout runs on that thread.
        Handler lHandler = new Handler();

        // The delay is pSecondsTimeout * 1000L ms, computed as a long so large values do not
        // overflow int; 30 gives 30000 ms.
        lHandler.postDelayed(new Runnable() {
            public void run() {
                TimedLocRequestHandler lHandler = req.getHandler();

                if (lHandler != null && getTimedLocRequestList(LocManagerLegacy.this).contains(req)) {
                    // Fires only while the request is still in the list.
                    lHandler.FireEvtLocationTimeout();
                }
                // Removal and recount run even if the request was deregistered earlier; remove
                // then finds nothing and refreshLocationMode only recounts.
                getTimedLocRequestList(LocManagerLegacy.this).remove(req);

                refreshLocationMode();
            }
        }, pSecondsTimeout * 1000L);
    }

    /*
    The network (cell id) location listener
    */
    LocationListener cellIdLocListener = new LocationListener() {
        public void onLocationChanged(Location idLocation) {
            VeldaLiaLog.d("cellIdLocListener - onLocationChanged (" + idLocation.toString() + ")");

            // Cell data is read for logging only; a null or non-GSM cell location fails the
            // instanceof test and logs Unknown.
            CellLocation lCellLocation =
                    LocManagerLegacy.getTelephonyManager(LocManagerLegacy.this).getCellLocation();
            GsmCellLocation lGsmCellLocation =
                    (lCellLocation instanceof GsmCellLocation) ? (GsmCellLocation) lCellLocation : null;

            if (lGsmCellLocation != null) {
                VeldaLiaLog.d(
                        "cellIdLocListener - CellId : " + getTelephonyManager(LocManagerLegacy.this).getNetworkOperator() +
                        " - " +
                        lGsmCellLocation +
                        ")");
            } else {
                VeldaLiaLog.d("cellIdLocListener - CellId : Unknown");
            }
            // A 0, 0 fix is logged but still stored and used.
            if (idLocation.getLatitude() == 0 && idLocation.getLongitude() == 0)
                VeldaLiaLog.e("Error: received a location set to lat 0 lon 0");

            // The Location object from the system is stored and relabelled CellId in place.
            setLastCellIdLoc(LocManagerLegacy.this, idLocation);
            getLastCellIdLoc(LocManagerLegacy.this).setProvider("CellId");

            // In locationCellId every network fix is passed on; in idle it is only stored.
            if (LocManagerLegacy
                        .getStatus(LocManagerLegacy.this) == LocManagerLegacy.LocManagerStatus.locationCellId) {
                handleLocation(LocManagerLegacy.this,LocManagerLegacy.getLastCellIdLoc(LocManagerLegacy.this) );
            }
            //else we are using GPS -- this really SHOULD be a better location
            else if (LocManagerLegacy
                             .getStatus(LocManagerLegacy.this) == LocManagerLegacy.LocManagerStatus.locationGps) {
                //cell id location is more accurate than the GPS one
                boolean lConditionCellIdIsBetter = (LocManagerLegacy.getLastGpsLoc(LocManagerLegacy.this)
                                                                    .getAccuracy()
                                                    >
                                                    LocManagerLegacy
                                                            .getLastCellIdLoc(LocManagerLegacy.this)
                                                            .getAccuracy());
                //no GPS location received yet
                boolean lConditionGpsProviderNotAvailable = (LocManagerLegacy.getLastGpsLoc(LocManagerLegacy.this)
                                                                             .getProvider()
                                                             .compareTo("GPS") != 0);

                //timeout GPS exceed
                long lTimeFromGps = idLocation.getTime() - LocManagerLegacy
                        .getLastGpsLoc(LocManagerLegacy.this)
                        .getTime();
                // getTime is in milliseconds, so the GPS fix is stale once the network fix is more
                // than 70 seconds newer; GPS at 1000000 and network at 1075000 give 75000 > 70000.
                boolean lConditionGPSIsTooOld = (lTimeFromGps > 70000);

                // Any one condition publishes the network fix: the GPS fix has a larger accuracy
                // value, no GPS fix has arrived, or the GPS fix is stale; otherwise the GPS fix
                // stays current.
                if (lConditionCellIdIsBetter || lConditionGpsProviderNotAvailable || lConditionGPSIsTooOld) {
                    handleLocation(LocManagerLegacy.this,LocManagerLegacy.getLastCellIdLoc(LocManagerLegacy.this) );
                }
            }
        }

        // Only logged; the listener stays registered.
        public void onProviderDisabled(String provider) {
            VeldaLiaLog.i("cellIdLocListener - onProviderDisabled (" + provider + ")");
        }

        // Re-runs registerLocationUpdate, which requests network updates again from idle or
        // locationCellId and only logs in locationGps.
        public void onProviderEnabled(String provider) {
            VeldaLiaLog.i("cellIdLocListener - onProviderEnabled (" + provider + ")");

            // Restart location updates now that the provider is available
            registerLocationUpdate();
        }

        public void onStatusChanged(String provider, int status, Bundle extras) {
            VeldaLiaLog.d("cellIdLocListener - onStatusChanged (" + provider + " - status : " + status + ")");
        }
    };

    /**
     * A network request is active in locationCellId and locationGps; locationGps adds the GPS
     * request on top.
     */
    public enum LocManagerStatus {
        idle, locationCellId, locationGps;
    }

    /*
    	The GPS location listener
	 */

    LocationListener gpsLocListener = new LocationListener() {
        public void onLocationChanged(Location idLocation) {
            VeldaLiaLog.d("gpsLocListener - onLocationChanged (" + idLocation.toString() + ")");

            // The fix is stored in any state, so the network listener can compare against it
            // later.
            setLastGpsLoc(LocManagerLegacy.this, idLocation);
            getLastGpsLoc(LocManagerLegacy.this).setProvider(LOCPROVIDER_GPS);

            if (idLocation.getLatitude() == 0 && idLocation.getLongitude() == 0)
                VeldaLiaLog.e("Error: received a location set to lat 0 lon 0");

            // Published only in locationGps and only when its accuracy value is strictly smaller
            // than the cached network fix's; GPS 8 against network 1200 is published, GPS 1500 is
            // not, and the next network fix then wins on accuracy.
            if (getStatus(LocManagerLegacy.this) == LocManagerLegacy.LocManagerStatus.locationGps) {
                float lGps = LocManagerLegacy.getLastGpsLoc(LocManagerLegacy.this).getAccuracy();
                float lCellId = LocManagerLegacy.getLastCellIdLoc(LocManagerLegacy.this).getAccuracy();

                if (lGps < lCellId) {
                    handleLocation(LocManagerLegacy.this,LocManagerLegacy.getLastGpsLoc(LocManagerLegacy.this));
                }
            }
        }

        // Only logged; with no new GPS fixes, the network listener's 70-second staleness check
        // lets network fixes through again.
        public void onProviderDisabled(String provider) {
            VeldaLiaLog.i("gpsLocListener - onProviderDisabled (" + provider + ")");
        }

        // Only logged; the GPS request from activateGpsLocation stays in place.
        public void onProviderEnabled(String provider) {
            VeldaLiaLog.i("gpsLocListener - onProviderEnabled (" + provider + ")");
        }

        public void onStatusChanged(String provider, int status, Bundle extras) {
            VeldaLiaLog.d("gpsLocListener - onStatusChanged (" + provider + " - status : " + status + ")");
        }
    };

}
