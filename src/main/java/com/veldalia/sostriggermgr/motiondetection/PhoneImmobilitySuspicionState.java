/*
 * Runs a fixed 45-second suspicion countdown after the phone stayed still, moving to IMMOBILITY
 * when it runs out. The constructor registers the security-rules and panic-button handlers, then
 * starts a one-second timer whose ticks add up elapsed time. Phone motion returns to
 * PHONE_MONITORING, a watch-not-worn event stops the timer and goes to WATCH_NOT_WORN, and uninit
 * deregisters both handlers and stops the timer.
 */
package com.veldalia.sostriggermgr.motiondetection;

import android.os.Looper;

import com.veldalia.panicbutton.pbmanager.PanicButtonHandler;
import com.veldalia.securityrulemgr.SecurityRulesHandler;
import com.veldalia.utils.LightweightTimer;
import com.veldalia.utils.VeldaLiaLog;

public class PhoneImmobilitySuspicionState extends MotionBaseState{
	
	private static final int SOUND_INTERVAL = 1000;
	private static int stateDuringTime;

	private LightweightTimer mTimer;
	
	private int mTimeFromTheBeginingOfTheState;
	private final SecurityRulesHandler mSecurityRulesHandler = new SecurityRulesHandler();
	private final PanicButtonHandler mPanicButtonHandler = new PanicButtonHandler();

	public PhoneImmobilitySuspicionState(MotionManager motionManager) {
		super(motionManager);
		this.mTimeFromTheBeginingOfTheState = 0;
				
		mSecurityRulesHandler.registerHandler();
		
		setStateDuringTime();
		
		mPanicButtonHandler.registerHandler();
		
		// Everything is initialized. So it is time to start the timer.
		
		Runnable r = () -> handleTimerTick();
		mTimer = new LightweightTimer(SOUND_INTERVAL, r);
		mTimer.start();		
	}
	
	/**
	 * Each tick counts time without checking any sensor: after 45 ticks the elapsed time is 45000,
	 * reaching stateDuringTime, so the state moves to IMMOBILITY.
	 */
	private void handleTimerTick() {
		if (Looper.myLooper() == null) {
			Looper.prepare();
		}

		mTimeFromTheBeginingOfTheState += SOUND_INTERVAL;

		if (mTimeFromTheBeginingOfTheState >= stateDuringTime) {			
			mMotionManager.goToState(MotionState.IMMOBILITY);
		}
	}
	
	@Override
	public int getSecondsBeforeNextState() {
		// Example: 10 ticks in, (45000 - 10000) / 1000 = 35 seconds remain.
		int time = stateDuringTime - mTimeFromTheBeginingOfTheState;
		return time/SOUND_INTERVAL;
	}
	
	@Override
	public int getTimeDelay(){
		return SOUND_INTERVAL;
	}

	@Override
	public void setStateDuringTime() {
		stateDuringTime = 45000;
	}

	@Override
	public MotionState getStatus() {
		return MotionState.PHONE_IMMOBILITY_SUSPICION;
	}
	
	@Override
	public String getStatusLabel() {
		return "PHNSUSP";
	}
	
	@Override
	public boolean panicButtonSensorState() {
		return false;
	}
	
	@Override
	public boolean phoneSensorState() {
		return true;
	}
	
	/**
	 * Further immobility reports only refresh the status; they neither reset nor advance the
	 * countdown.
	 */
	@Override
	public void onPhoneImmobility(boolean phoneTooFarAway, boolean desktopImmobility) {
		mMotionManager.notifyMotionStatusChanged();
		VeldaLiaLog.i("State Machine - MotionBaseState Status - " + getStatusLabel() + " onPhoneImmobility");
	}

	@Override
	public void onPhoneMotionDetected() {
		VeldaLiaLog.i("State Machine - MotionBaseState Status - " + getStatusLabel() + " onPhoneMotionDetected");
		mMotionManager.notifyMotionStatusChanged();
		mMotionManager.goToState(MotionState.PHONE_MONITORING);
	}
	
	@Override
	public void onMotionDeactivated() {
		VeldaLiaLog.i("State Machine - MotionBaseState Status - " + getStatusLabel() + " onMotionDeactivated");
		mMotionManager.goToState(MotionState.OFF);
	}
	
	@Override
	public void onWatchNotWorn() {
		VeldaLiaLog.i("State Machine - MotionBaseState Status - " + getStatusLabel() + " onWatchNotWorn");
		// The timer is stopped before switching, so no further tick runs toward IMMOBILITY during
		// the change.
		mTimer.stop();
		mMotionManager.goToState(MotionState.WATCH_NOT_WORN);
	}
	
	@Override
	public void uninit() {
		super.uninit();
		mSecurityRulesHandler.deregisterHandler();
		mPanicButtonHandler.deregisterHandler();
		mTimer.stop();		
	}
}
