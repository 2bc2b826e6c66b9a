/*
 * Adapts a TrackingCallback to SuccessListener, passing each accepted value and the stored
 * callback to a static helper in ProtectionTrackingUpdateManager.
 */
package com.veldalia.protection_tracking;

import callbacks.TrackingCallback;

import listeners.SuccessListener;

public final class ProtectionTrackingAcceptor implements SuccessListener {

    public final TrackingCallback target;

    public ProtectionTrackingAcceptor(TrackingCallback target) {
        this.target = target;
    }

    @Override
    public final void accept(Object p0) {
        ProtectionTrackingUpdateManager.InitUINetwork$lambda$0(this.target, p0);
    }
}
