package com.veldalia.locmgr;

import android.location.Location;
import android.os.Handler;
import android.os.Message;

import com.veldalia.utils.VeldaLiaLog;

import java.util.List;

/**
 * Class : LocHandler.java
 *
 * This class provides some services to access to Location data
 */
public class LocHandler extends Handler {

    // Message type
    private final static int EVT_LOCATION_CHANGED = 1;

    // Callback interface used to send location updates
    private ILocListener mCbkInterface = null;

    /**
     * Default empty Constructor
     */
    public LocHandler() {
    }

    /**
     * Sets both flags so the manager counts this handler as a GPS requester on its next recount.
     * Does nothing if high accuracy is already on.
     */
    public void activateHighAccuracyLocationUpdate() {
        if (!locationHighAccuracyUpdateRegistered) {
            locationUpdateRegistered = true;
            locationHighAccuracyUpdateRegistered = true;
            LocManagerProvider.get().refreshLocationMode();
        }
    }

    public void checkAllProviders() {
        LocManagerProvider.get().checkAllProviders();
    }

    /**
     * The listener is cleared first, so messages already queued are dropped in handleMessage.
     * Updates are then released before the handler leaves the list.
     */
    public void deregisterHandler() {
        mCbkInterface = null;

        deregisterLocationUpdate();

        // Avoids going through get() when no manager instance exists.
        if (!LocManagerProvider.isInstantiated())
            return;
        else
            LocManagerProvider.get().deregisterHandler(this);
    }

    /**
     * LocManagerLegacy reads these flags when counting requesters. A high accuracy request always
     * sets both.
     */
    protected boolean locationUpdateRegistered = false;
    protected boolean locationHighAccuracyUpdateRegistered = false;

    /**
     * Clears both flags together, then lets the manager recount. Only acts if updates were
     * registered.
     */
    public void deregisterLocationUpdate() {
        if (locationUpdateRegistered) {
            locationUpdateRegistered = false;
            locationHighAccuracyUpdateRegistered = false;
            if (!LocManagerProvider.isInstantiated()) return;
            LocManagerProvider.get().refreshLocationMode();
        }
    }

    public void deregisterTimedLocHandler(TimedLocRequestHandler pHandler) {
       LocManagerProvider.get().deregisterTimedLocHandler(pHandler);
    }

    /**
     * Function called when a Location changed event occurs.
     */
    public void fireEvtLocationChanged(Location pLoc) {
        // Delivery is queued on this handler's thread, so the listener runs later in
        // handleMessage, not in the caller.
        Message msg = obtainMessage();

        msg.what = EVT_LOCATION_CHANGED;
        msg.obj = pLoc;

        sendMessage(msg);
    }

    /**
     * Function used to know the most precise location received by the phone
     */
    public Location getLocation() {
        // With no manager instance, this returns a fresh "No Loc" location instead of creating a
        // manager.
        if (!LocManagerProvider.isInstantiated()) {
            return new Location(LocManager.LOCPROVIDER_NOLOC);
        } else {
            return LocManagerProvider.get().getLocation();
        }
    }

    /**
     * Function called with received events.
     * These events are posted by other functions and stored in a queue.
     */
    @Override
    public void handleMessage(Message pMsg) {
        // Local copy, so a deregisterHandler between the null check and the call cannot null it.
        ILocListener lCbkInterface = mCbkInterface;
        if (lCbkInterface == null)
            return;

        switch (pMsg.what) {
            case EVT_LOCATION_CHANGED:
                lCbkInterface.onLocationChanged((Location) pMsg.obj);
                break;
            default:
                VeldaLiaLog.e("HandleMessage - The event type is unknown (value : " + pMsg.what + ")");
                break;
        }
    }

    public boolean isGpsEnabled() {
        return LocManagerProvider.get().isGpsEnabled();
    }

    /**
     * Function that check if a location is in a zone
     *
     * @return Boolean - true : Location is in the zone
     * false : Location is outside the zone
     */
    public boolean isInZone(Location pPosition, List<Location> pZone) {
        return LocationExtensionsKt.isInZone(pPosition, pZone);
    }

    public boolean isLocationUpdateEnabled() {
        return LocManagerProvider.get().isLocationUpdateEnabled();
    }

    public boolean isNetworkEnabled() {
        return LocManagerProvider.get().isNetworkEnabled();
    }

    /**
     * Function used to bind the interface
     *
     * @param pHandler listener notified of location changes
     */
    public void mapCallbackInterface(ILocListener pHandler) {
        // Pushes the current location at once so the new listener does not wait for the next
        // change. It still arrives through the message queue.
        mCbkInterface = pHandler;

        fireEvtLocationChanged(LocManagerProvider.get().getLocation());
    }

    public void refreshLocationMode() {
        LocManagerProvider.get().refreshLocationMode();
    }

    /**
     * Always returns true. The handler must be in the list before its flags count in
     * refreshLocationMode.
     */
    public boolean registerHandler() {
        LocManagerProvider.get().registerHandler(this);
        return true;
    }

    /**
     * Marks only a network-level request. The manager decides which providers to start.
     */
    public void registerLocationUpdate() {
        if (!locationUpdateRegistered) {
            locationUpdateRegistered = true;
            LocManagerProvider.get().refreshLocationMode();
        }
    }

    /**
     * The timeout is in seconds.
     */
    public void registerTimedLocHandler(TimedLocRequestHandler pHandler, int pSecondsTimeout) {
        LocManagerProvider.get().registerTimedLocHandler(pHandler, pSecondsTimeout);
    }

}
