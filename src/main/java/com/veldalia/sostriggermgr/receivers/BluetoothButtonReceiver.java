/*
 * Passes each received broadcast's "Type" and "DeviceAddress" extras to a SOSTriggerHandler as a
 * bluetooth button event. getStringExtra gives null for an extra that is absent.
 */
package com.veldalia.sostriggermgr.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.veldalia.sostriggermgr.SOSTriggerHandler;

public class BluetoothButtonReceiver extends BroadcastReceiver {
    private SOSTriggerHandler sosTriggerHandler = new SOSTriggerHandler();
    @Override
    public void onReceive(Context context, Intent intent) {
        String type = intent.getStringExtra("Type");
        String deviceAddress = intent.getStringExtra("DeviceAddress");
        // The handler is registered only for the duration of this one event and deregistered right
        // after it.
        sosTriggerHandler.registerHandler();
        sosTriggerHandler.bluetoothButtonEvent(deviceAddress, type);
        sosTriggerHandler.deregisterHandler();
    }
}
