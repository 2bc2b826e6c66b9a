/*
 * Idle state: activation moves the machine to MONITORING, while loss, retrieval and deactivation
 * events fall through to the base class, which logs undefined-transition errors.
 */
package com.veldalia.sostriggermgr.verticality;

import com.veldalia.utils.VeldaLiaLog;

public class VerticalityOFFState extends VerticalityBaseState {
	public VerticalityOFFState() {
        super();
    }

    @Override
    public VerticalityState getStatus() {
        return VerticalityState.OFF;
    }

    @Override
    public void onVerticalityLossActivated() {
        VeldaLiaLog.i("onVerticalityLossActivated");
        VerticalityManager.get().goToState(VerticalityState.MONITORING);
    }
}
