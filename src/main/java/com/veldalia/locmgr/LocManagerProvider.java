package com.veldalia.locmgr;

import android.location.Location;

import com.veldalia.gtwinterface.GatewayClientHandler;
import com.veldalia.gtwinterface.messages.miscellaneous.MsgClientLogReq;
import com.veldalia.settings.LocManagerMode;
import com.veldalia.settings.VeldaLiaSettingsProxy;
import com.veldalia.utils.VeldaLiaLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Class : LocManagerProvider.java
 *
 * Provides the LocManager implementation matching the configured mode
 * and selects the location to send.
 */

public class LocManagerProvider {
    /*
     * Private static attributes
     */

    private static LocManagerMode mode = VeldaLiaSettingsProxy.locManagerMode();

    /**
     * Shared by every manager implementation. The synchronized wrapper locks single add and remove
     * calls.
     */
    public static List<LocHandler> handlerList = Collections.synchronizedList(new ArrayList<LocHandler>());

    /*
     * Public static functions
     */
    // Get current LocManager instance. Singleton pattern
    public static LocManager get() {
        // Any mode other than LEGACY selects the Play Services manager.
        switch (mode) {
            case LEGACY:
                return LocManagerLegacy.get();
            default:
                return LocManagerPlayServices.Companion.get();
        }
    }

    // Location to be sent, kept while it is not replaced by a better one
    private static Location lastLocation = null;
    private static Location lastLocationRef2 = null;

    /**
     * Fixes older than 1 hour become "No Loc". With no high accuracy requester every fix passes as
     * is. Otherwise the kept fix is replaced when it is missing, when the new fix moves more than
     * 0.00025 degrees (about 28 m of latitude), or when accuracy is equal or better.
     */
    public static Location getLocationToSend(Location pLocation) {
        long lCurrentTime = new Date().getTime();
        long maxTimeLocationAge = lCurrentTime - 3600000; // Max location's age is 1 hour

        if (pLocation.getTime() < maxTimeLocationAge) { // Location is too old - Invalidate it
            lastLocation = null;

            return new Location(LocManager.LOCPROVIDER_NOLOC);
        }

        if (!get().bestPrecisionAsked()) { // Accept whatever the location source and provider
            lastLocation = null;
            return pLocation;
        }

        if ((lastLocation == null) ||
            ((Math.abs(lastLocation.getLatitude() - pLocation.getLatitude()) > 0.00025) ||
             (Math.abs(lastLocation.getLongitude() - pLocation.getLongitude()) > 0.00025)) ||
            ((float) pLocation.getAccuracy() <= lastLocation.getAccuracy())) {
            setLastLocation(pLocation, lCurrentTime);
            return lastLocation;
        }

        // keep ref 2 if location is the most accurate
        if ((lastLocationRef2 == null) || ((float) pLocation.getAccuracy() <= lastLocationRef2.getAccuracy())) {
            lastLocationRef2 = pLocation;
        }

        // reset last accurate position if more than one minute elapsed
        if (lCurrentTime - lastLocation.getTime() > 60 * 1000) {
            String lLog = "Last location is too old (> 1 minute). Using Location Ref 2. " +
                          "Last location was (" +
                          lastLocation.getLongitude() +
                          "," +
                          lastLocation.getLatitude() +
                          "), accuracy : " +
                          lastLocation.getAccuracy() +
                          ", location ref 2 is (" +
                          lastLocationRef2.getLongitude() +
                          "," +
                          lastLocationRef2.getLatitude() +
                          "), accuracy : " +
                          lastLocationRef2.getAccuracy();
            VeldaLiaLog.i(lLog);

            MsgClientLogReq lMsg = new MsgClientLogReq();

            lMsg.tag1("[LocManagerProvider]");
            lMsg.tag2("[getLocationToSend]");
            lMsg.tag3("");
            lMsg.log(lLog);

            new GatewayClientHandler().sendMessage(lMsg);

            // lastLocationRef2 cannot be null here, since the step above assigns it when empty.
            setLastLocation(lastLocationRef2, lCurrentTime);
            return lastLocation;
        }

        return lastLocation;
    }

    // Has LocManager already been instantiated ?
    public static boolean isInstantiated() {
        switch (mode) {
            case LEGACY:
                return LocManagerLegacy.isInstantiated();
            default:
                return LocManagerPlayServices.Companion.isInstantiated();
        }
    }

    /*
     * Private static functions
     */
    private static void setLastLocation(Location pLocation, long pLastLocationTime) {
        lastLocation = pLocation;
        // The fix time is overwritten with now, so the 60 s check measures time since the fix was
        // kept. The passed object itself is modified.
        lastLocation.setTime(pLastLocationTime);
        lastLocationRef2 = null;
    }

    public static void setMode(LocManagerMode pMode) {
        // The old manager is destroyed under the old mode, then the new mode's manager is created
        // through get() and started.
        LocManagerProvider.get().destroy();
        LocManagerProvider.mode = pMode;
        LocManagerProvider.get().refreshLocationMode();
    }
}
