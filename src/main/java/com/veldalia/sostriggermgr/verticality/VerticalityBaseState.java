/*
 * Common base for the verticality states, each of which owns a trigger handler that feeds it
 * trigger-mode callbacks. VerticalityManager forwards activation and sensor events to its current
 * state. Each subclass overrides only the transitions that are valid from it; the others log an
 * undefined-transition error and leave the state unchanged.
 */
package com.veldalia.sostriggermgr.verticality;

import com.veldalia.sostriggermgr.ISOSTriggerListener;
import com.veldalia.sostriggermgr.SOSTriggerEventLog;
import com.veldalia.sostriggermgr.SOSTriggerHandler;
import com.veldalia.sostriggermgr.TriggerMode;
import com.veldalia.utils.VeldaLiaLog;

public abstract class VerticalityBaseState implements ISOSTriggerListener {
    /**
     * Constructor
     */
    public VerticalityBaseState() {
        // Registering the handler and mapping this object as its callback lets trigger-mode
        // updates reach the state from construction until uninit deregisters the handler.
        this.mSOSTriggerHandler = new SOSTriggerHandler();
        this.mSOSTriggerHandler.registerHandler();
        this.mSOSTriggerHandler.mapCallbackInterface(this);
    }

    /**
     * UnInitialize the state
     */
    public void uninit() {
      this.mSOSTriggerHandler.deregisterHandler();
    }

    public int getSecondsBeforeNextState() {
        return 0;
    }

    public int getTimeDelay() {
        // Default interval in milliseconds that VerticalityManager uses to throttle accelerometer
        // readings.
        return 10000;
    }

    public void onVerticalityLossActivated() {
      VeldaLiaLog.e(this.getStatus() + " [onVerticalityLossActivated] - error : undefined transition");
    }

    public void setStateDuringTime() {

    }

    @Override
    public void onTriggerModesUpdate() {
        // Re-derives the state's durations when the trigger-mode settings change.
        setStateDuringTime();
    }


    public void onVerticalityLossDeactivated() {
      VeldaLiaLog.e(this.getStatus() + " [onVerticalityLossDeactivated] - error : undefined transition");
    }

    public void onVerticalityLossDetected() {
      VeldaLiaLog.e(this.getStatus() + " [onVerticalityLossDetected] - error : undefined transition");
    }

    public void onVerticalityRetrieved() {
      VeldaLiaLog.e(this.getStatus() + " [onVerticalityRetrieved] - error : undefined transition");
    }

    @Override
    public void onTriggerModeEnabledOrDisabled(TriggerMode mode) {

    }

    @Override
    public void onEventLog(SOSTriggerEventLog log) {

    }

    /**  Members **/

    public VerticalityState getStatus() {
        return null;
    }

    protected SOSTriggerHandler mSOSTriggerHandler;
}
