/*
 * Holds the phone-only suspicion entered when the phone was reported too far away and still on a
 * desk, polling every 5 seconds with the panic button sensor off. Phone motion, or an immobility
 * report that no longer flags desktop immobility, returns to PHONE_MONITORING, and deactivation
 * goes to OFF.
 */
package com.veldalia.sostriggermgr.motiondetection;

import com.veldalia.utils.VeldaLiaLog;

public class PhoneImmobilityOnDesktopSuspicionState extends MotionBaseState {

	
	public PhoneImmobilityOnDesktopSuspicionState(MotionManager motionManager) {
		super(motionManager);
	}
	
	@Override
	public MotionState getStatus() {
		return MotionState.PHONE_DESKTOP_SUSPICION;
	}
	
	@Override
	public String getStatusLabel() {
		return "PHNDESKSUSP";
	}
	
	@Override
	public boolean panicButtonSensorState() {
		return false;
	}
	
	@Override
	public boolean phoneSensorState() {
		return true;
	}
	
	@Override
	public int getTimeDelay() {
		return 5000;
	}
	
	@Override
	public void onPhoneImmobility(boolean phoneTooFarAway, boolean desktopImmobility) {
		// Reports that still flag desktop immobility leave the state unchanged; only one without
		// that flag returns to phone monitoring.
		if (! desktopImmobility) {
			mMotionManager.notifyMotionStatusChanged();
			VeldaLiaLog.i("State Machine - MotionBaseState Status - " + getStatusLabel() + " onPhoneImmobility");
			mMotionManager.goToState(MotionState.PHONE_MONITORING);
		}
	}
	
	@Override
	public void onPhoneMotionDetected() {
		mMotionManager.notifyMotionStatusChanged();
		VeldaLiaLog.i("State Machine - MotionBaseState Status - " + getStatusLabel() + " onPhoneMotionDetected");
		mMotionManager.goToState(MotionState.PHONE_MONITORING);
	}
	
	@Override
	public void onMotionDeactivated() {
		VeldaLiaLog.i("State Machine - MotionBaseState Status - " + getStatusLabel() + " onMotionDeactivated");
		mMotionManager.goToState(MotionState.OFF);
	}
}
