/*
 * Idle state of the motion-detection machine: it keeps the phone sensor off and, once motion
 * detection is activated, picks the first monitoring state from the manager's motion mode.
 */
package com.veldalia.sostriggermgr.motiondetection;

import com.veldalia.utils.VeldaLiaLog;

public class OFFState extends MotionBaseState {

	public OFFState(MotionManager motionManager) {
		super(motionManager);
	}
	
	@Override
	public MotionState getStatus() {
		return MotionState.OFF;
	}
	
	@Override
	public String getStatusLabel() {
		return "OFF";
	}
	
	/**
	 * Returning false keeps the phone sensor unused while detection is off.
	 */
	@Override
	public boolean phoneSensorState() {
		return false;
	}
	
	@Override
	public void onMotionActivated() {
		VeldaLiaLog.i("State Machine - MotionBaseState Status - " + getStatusLabel() + " onMotionActivated");

		// Modes 1 and 2 start with the phone; every other mode starts with the panic button
		if (mMotionManager.motionMode() != 1 && mMotionManager.motionMode() != 2) {
			mMotionManager.goToState(MotionState.PANIC_BUTTON_MONITORING);
		}
		else {
			mMotionManager.goToState(MotionState.PHONE_MONITORING);
		}
	}
}
