/*
 * Forwards screen-on and screen-off broadcasts to SOSTriggerManager, but only while that manager
 * reports it is started. One instance lives in a static field. register creates and registers it
 * once, and unregister releases it and clears the field. Calls must therefore alternate; a
 * repeated call only logs a warning.
 */
package com.veldalia.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.veldalia.sostriggermgr.SOSTriggerManager;
import com.veldalia.utils.VeldaLiaLog;

public class ScreenOnOffReceiver extends BroadcastReceiver {

    private static final String LOGTAG = "ScreenOnOffReceiver";

    /**
     * Non-null while a registration made by register is considered active; register is the only
     * caller of the private constructor.
     */
    private static ScreenOnOffReceiver sInstance = null;

    public static void register(Context context) {

        if( sInstance == null ) {
            VeldaLiaLog.i(LOGTAG, "register()");

            sInstance = new ScreenOnOffReceiver();

            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_SCREEN_ON);
            intentFilter.addAction(Intent.ACTION_SCREEN_OFF);

            context.registerReceiver( sInstance, intentFilter);
        }else{
            VeldaLiaLog.w(LOGTAG, "register() -> already registered");
        }
    }

    public static void unregister(Context context) {

        if( sInstance != null ) {
            VeldaLiaLog.i(LOGTAG, "unregister()");
            try {
                // Android throws IllegalArgumentException when the receiver is not registered with
                // this context. The field is cleared anyway, so register can run again.
                context.unregisterReceiver(sInstance);
            } catch (IllegalArgumentException ex) {
                VeldaLiaLog.e(LOGTAG, ex.getMessage(), ex);
            }
            sInstance = null;
        }else{
            VeldaLiaLog.w(LOGTAG, "unregister() -> not registered");
        }
    }

    private ScreenOnOffReceiver() { }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other action is ignored. The isStarted check keeps screen events from reaching a
        // manager that has not been started.
        if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
            VeldaLiaLog.i(LOGTAG, "ScreenOnOffReceiver.onReceive - Screen On ");
            if (SOSTriggerManager.get().isStarted()) {
                SOSTriggerManager.get().onScreenOn();
            }
        } else if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
            VeldaLiaLog.i(LOGTAG, "ScreenOnOffReceiver.onReceive - Screen Off ");
            if (SOSTriggerManager.get().isStarted()) {
                SOSTriggerManager.get().onScreenOff();
            }
        }
    }
}
