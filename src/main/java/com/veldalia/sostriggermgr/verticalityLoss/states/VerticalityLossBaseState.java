/*
 * Default state of the verticality-loss state machine, extended by each concrete state.
 * Construction stores the manager and registers an SOSTriggerHandler with this object as its
 * callback, so trigger-mode updates reach setStateDuringTime of whichever subclass was built.
 * Every transition method here only logs an undefined-transition error, so a subclass overrides
 * just the events it accepts. uninit must later deregister the handler.
 */
package com.veldalia.sostriggermgr.verticalityLoss.states;

import com.veldalia.sostriggermgr.ISOSTriggerListener;
import com.veldalia.sostriggermgr.SOSTriggerEventLog;
import com.veldalia.sostriggermgr.SOSTriggerHandler;
import com.veldalia.sostriggermgr.TriggerMode;
import com.veldalia.sostriggermgr.verticalityLoss.VerticalityLossManager;
import com.veldalia.utils.VeldaLiaLog;

public class VerticalityLossBaseState implements ISOSTriggerListener {
    protected static final String LOGTAG = "VerticalityLossBaseState";
    /**
     * Static, so each state constructed overwrites the manager reference seen by all states.
     */
    protected static VerticalityLossManager mVerticalityLossManager;
    protected SOSTriggerHandler mSOSTriggerHandler;

    public VerticalityLossBaseState(VerticalityLossManager vlm) {
        mVerticalityLossManager = vlm;
        mSOSTriggerHandler = new SOSTriggerHandler();
        mSOSTriggerHandler.registerHandler();
        mSOSTriggerHandler.mapCallbackInterface(this);
    }

    @Override
    public void onEventLog(SOSTriggerEventLog eventLog) {
        //Do nothing
    }

    /**
     * Lets states whose timing depends on trigger-mode settings recompute it when those settings
     * change; the base version is empty.
     */
    @Override
    public void onTriggerModesUpdate() {
        setStateDuringTime();
    }

    @Override
    public void onTriggerModeEnabledOrDisabled(TriggerMode mode) {
        //Do nothing
    }

    public void onVerticalityLossActivated() {
        VeldaLiaLog.e(LOGTAG, "VerticalityLossBaseState"  + " Status - " + getStatusLabel() + " [onVerticalityLossActivated] - error : undefined transition");
    }

    public void onVerticalityLossDeactivated() {
        VeldaLiaLog.e(LOGTAG, "VerticalityLossBaseState"  + " Status - " + getStatusLabel() + " [onVerticalityLossDeactivated] - error : undefined transition");
    }

    public void onVerticalityLossDetected() {
        VeldaLiaLog.e(LOGTAG, "VerticalityLossBaseState"  + " Status - " + getStatusLabel() + " [onVerticalityLossDetected] - error : undefined transition");
    }

    public void onVerticalityRetrieved() {
        VeldaLiaLog.e(LOGTAG, "VerticalityLossBaseState"  + " Status - " + getStatusLabel() + " [onVerticalityRetrieved] - error : undefined transition");
    }

    /**
     * Every subclass that overrides this calls super.uninit, so the handler registered in the
     * constructor is released.
     */
    public void uninit() {
        mSOSTriggerHandler.deregisterHandler();
    }

    public int getSecondsBeforeNextState() {
        return 0;
    }

    public int getStatus() {
        return -1;
    }

    public String getStatusLabel() {
        return LOGTAG;
    }

    /**
     * Default of 10000 ms; states with their own sampling rhythm override it.
     */
    public int getTimeDelay() {
        return 10000;
    }

    public void setStateDuringTime() {

    }

    public boolean phoneSensorState() {
        return false;
    }
}
