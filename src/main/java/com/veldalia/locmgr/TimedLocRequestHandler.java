/*
 * Keeps the most accurate location seen during a timed request and reports to an
 * ITimedLocListener. Callers post either a timeout or a new location through the Fire methods.
 * handleMessage then runs on this handler's looper thread, which is where the listener callbacks
 * happen. The starting location comes from a LocHandler when the handler is built.
 */
package com.veldalia.locmgr;

import android.location.Location;
import android.os.Handler;
import android.os.Message;

import com.veldalia.utils.VeldaLiaLog;

public class TimedLocRequestHandler extends Handler {

    private final static int EVT_TIMEOUT = 1;
    private final static int EVT_LOCATIONUPDATE = 0;

    private LocHandler mLocHandler = new LocHandler();
    private Location mCurrentLocation;
    private ITimedLocListener mCbkInterface;

    public TimedLocRequestHandler(ITimedLocListener cbkInterface) {
        mCbkInterface = cbkInterface;
        mCurrentLocation = mLocHandler.getLocation();
        // The first location is read and its accuracy dereferenced right away, so LocHandler must
        // already hold a location.
        VeldaLiaLog.d("New TimedLocRequestHandler. initial location accuracy=" +
                mCurrentLocation.getAccuracy() + " meters");
    }

    public void FireEvtLocationTimeout() {
        Message msg = this.obtainMessage();
        msg.what = EVT_TIMEOUT;
        this.sendMessage(msg);
    }

    public void FireEvtLocationUpdate(Location location) {
        Message msg = this.obtainMessage();
        msg.what = EVT_LOCATIONUPDATE;
        msg.obj = location;
        this.sendMessage(msg);
    }

    public Location getCurrentLocation() {
        return mCurrentLocation;
    }

    @Override
    public void handleMessage(Message msg) {

        switch(msg.what) {
            case EVT_TIMEOUT:
                VeldaLiaLog.d("handleMessage(EVT_TIMEOUT) | timeout elapsed");
                // A timeout reports whatever best location is held at that point, even the initial
                // one.
                mCbkInterface.onTimeout(mCurrentLocation);
                break;
            case EVT_LOCATIONUPDATE:
                Location location = (Location) msg.obj;
                VeldaLiaLog.d("handleMessage(EVT_LOCATIONUPDATE) | new location received. accuracy=" +
                    location.getAccuracy() +  " meters");
                // A smaller accuracy value is a tighter radius. With 30 m held, a 12 m fix
                // replaces it and is reported, but another 30 m fix is dropped. A fix with no
                // accuracy on either side is always taken.
                if(mCurrentLocation == null ||
                        !location.hasAccuracy() ||
                        !mCurrentLocation.hasAccuracy() ||
                        location.getAccuracy() < mCurrentLocation.getAccuracy()) {
                    mCurrentLocation = location;
                    mCbkInterface.onLocationUpdate(location);
                }
                break;
            default:
                VeldaLiaLog.e("HandleMessage - The event type is unknown (value : " + msg.what  + ")");
        }
    }
}
