/*
 * Represents the idle state of the verticality-loss state machine. It reports status 0 with
 * sensors off, and it accepts only the activation event, which asks the manager to switch to
 * monitoring; any other event falls through to the base class error log.
 */
package com.veldalia.sostriggermgr.verticalityLoss.states;

import com.veldalia.sostriggermgr.verticalityLoss.VerticalityLossManager;
import com.veldalia.utils.VeldaLiaLog;

public class OFFState extends VerticalityLossBaseState {
    protected static final String LOGTAG = "OFFState";

    public OFFState(VerticalityLossManager vlm) {
        super(vlm);
    }

    @Override
    public void onVerticalityLossActivated() {
        VeldaLiaLog.i(LOGTAG, "State Machine - VerticalityLoss Status - " + getStatusLabel() + " onVerticalityLossActivated");
        mVerticalityLossManager.goToVerticalityLossMonitoringState();
    }

    @Override
    public int getStatus() {
        return 0;
    }

    @Override
    public String getStatusLabel() {
        return "OFF";
    }

    @Override
    public boolean phoneSensorState() {
        return false;
    }
}
