/*
 * Final alarm state of the verticality-loss machine, reported as status 3. Construction registers
 * an SOSHandler and a second SOSTriggerHandler, starts the verticality-loss alert through the
 * latter and registers phone movement detection. Regaining verticality returns to monitoring
 * unless an SOS is active. Deactivation goes to OFF.
 */
package com.veldalia.sostriggermgr.verticalityLoss.states;

import com.veldalia.sosmgr.SOSHandler;
import com.veldalia.sostriggermgr.SOSTriggerHandler;
import com.veldalia.sostriggermgr.verticalityLoss.VerticalityLossManager;
import com.veldalia.utils.VeldaLiaLog;

public class VerticalityLossState extends VerticalityLossBaseState {
    protected static final String LOGTAG = "VerticalityLossState";
    private SOSHandler mSOSHandler = null;
    /**
     * Hides the base class field of the same name, so this state holds two trigger handlers;
     * uninit deregisters this one and super.uninit deregisters the base one.
     */
    private SOSTriggerHandler mSOSTriggerHandler = null;

    public VerticalityLossState(VerticalityLossManager vlm) {
        super(vlm);
        mSOSHandler = new SOSHandler();
        mSOSHandler.registerHandler();
        mSOSTriggerHandler = new SOSTriggerHandler();
        mSOSTriggerHandler.registerHandler();
        mSOSTriggerHandler.verticalityLossStartAlert();
        mVerticalityLossManager.registerToPhoneMovementDetection();
    }

    @Override
    public int getStatus() {
        return 3;
    }

    @Override
    public String getStatusLabel() {
        return "Loss";
    }

    @Override
    public int getTimeDelay() {
        return 5000;
    }

    @Override
    public void onVerticalityLossDeactivated() {
        VeldaLiaLog.i(LOGTAG, "State Machine - Verticality Loss Status - " + getStatusLabel() + " onVerticalityLossDeactivated");
        mVerticalityLossManager.goToOFFState();
    }

    @Override
    public void onVerticalityRetrieved() {
        VeldaLiaLog.i(LOGTAG, "State Machine - Verticality Loss Status - " + getStatusLabel() + " onVerticalityRetrieved");
        // The machine stays in this state for as long as the SOS handler reports an active SOS.
        if(mSOSHandler.isSOSActive()){
            return;
        }
        mVerticalityLossManager.goToVerticalityLossMonitoringState();
    }

    @Override
    public void uninit() {
        if(mSOSTriggerHandler != null){
            mSOSTriggerHandler.deregisterHandler();
        }
        if(mSOSHandler != null){
            mSOSHandler.deregisterHandler();
        }
        // Clearing after deregistering lets a repeated uninit skip both handlers here.
        mSOSTriggerHandler = null;
        mSOSHandler = null;
        mVerticalityLossManager.deregisterToPhoneMovementDetection();
        super.uninit();
    }

    @Override
    public boolean phoneSensorState() {
        return true;
    }
}
