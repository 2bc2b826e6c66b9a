/*
 * Declares two callbacks, each given a Location: one per update, one at timeout.
 */
package com.veldalia.locmgr;

import android.location.Location;

public interface ITimedLocListener
{
    void onLocationUpdate(Location pLog);
    void onTimeout(Location pLog);
}
