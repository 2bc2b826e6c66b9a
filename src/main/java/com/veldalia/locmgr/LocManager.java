/*
 * Defines the location manager contract: provider labels for Location objects, registration of
 * LocHandler listeners and of timed requests with a timeout in seconds, switching network and
 * high-accuracy updates on and off, and reads of the current location and provider state.
 * LocManagerLegacy implements it.
 */
package com.veldalia.locmgr;

import android.location.Location;

import java.util.List;

public interface LocManager {
    // Location provider name
    // Used to set if location is received from network or GPS
    String LOCPROVIDER_CELLID = "CellId";
    String LOCPROVIDER_GPS = "GPS";
    /**
     * Marks a placeholder Location that holds no real fix.
     */
    String LOCPROVIDER_NOLOC = "No Loc";
    String LOCPROVIDER_USER = "User";

    boolean bestPrecisionAsked();

    void checkAllProviders();

    void deregisterHandler(LocHandler pHandler);

    void deregisterLocationUpdate();

    void deregisterTimedLocHandler(TimedLocRequestHandler pHandler);

    void destroy();

    Location getLocation();

    List<TimedLocRequest> getTimedLocRequests();

    boolean isGpsEnabled();

    boolean isLocationUpdateEnabled();

    boolean isNetworkEnabled();

    void refreshLocationMode();

    void registerHandler(LocHandler pHandler);

    void registerLocationUpdate();

    void registerTimedLocHandler(TimedLocRequestHandler pHandler, int pSecondsTimeout);
}
