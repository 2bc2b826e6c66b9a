/*
 * Counts down a fixed 45-second suspicion window after the panic button has stayed still, moving
 * to IMMOBILITY when it ends. The constructor registers for panic-button detection and security
 * rules, turns panic-button motion on and starts a one-second timer. Each tick adds a second while
 * the button is connected, or falls back to PANIC_BUTTON_MONITORING if it is not. Button motion,
 * or in mode 2 repeated phone motion, also returns to PANIC_BUTTON_MONITORING, and uninit undoes
 * the registrations and stops the timer.
 */
package com.veldalia.sostriggermgr.motiondetection;

import android.os.Looper;

import com.veldalia.panicbutton.pbmanager.PanicButtonHandler;
import com.veldalia.securityrulemgr.SecurityRulesHandler;
import com.veldalia.utils.LightweightTimer;
import com.veldalia.utils.VeldaLiaLog;

public class PanicButtonImmobilitySuspicionState extends MotionBaseState{
	
	private static final int SOUND_INTERVAL = 1000;
	/**
	 * Static, so it is shared by every instance; setStateDuringTime sets it to 45000, which at
	 * 1000 per tick means 45 ticks.
	 */
	private static int stateDuringTime;

	private int mTimeFromTheBeginingOfTheState;	
	private int numberOfPhoneMotionDetected = 0;
	
	private final LightweightTimer mTimer;

	private final SecurityRulesHandler mSecurityRulesHandler = new SecurityRulesHandler();
	private final PanicButtonHandler mPanicButtonHandler = new PanicButtonHandler();

	
	public PanicButtonImmobilitySuspicionState(MotionManager motionManager) {
		super(motionManager);
		this.mTimeFromTheBeginingOfTheState = 0;
		
		mMotionManager.registerToPanicButtonDetection();
		
		mSecurityRulesHandler.registerHandler();
		
		setStateDuringTime();
		
		mTimer = new LightweightTimer(SOUND_INTERVAL, new Runnable() { 
			public void run() 
			{
				// Prepares a Looper on the timer thread when it has none, so code run from this
				// tick that needs a Looper can work there.
				if (Looper.myLooper() == null) {
					Looper.prepare();
				}

				if (mPanicButtonHandler.isPanicButtonConnected()) {
					mTimeFromTheBeginingOfTheState += SOUND_INTERVAL;

					// Example: the 45th tick brings the count to 45000 and the state moves to
					// IMMOBILITY; notifyMotionStatusChanged still runs afterwards on that same
					// tick.
					if (mTimeFromTheBeginingOfTheState >= stateDuringTime) {
						mMotionManager.goToState(MotionState.IMMOBILITY);
					}
					mMotionManager.notifyMotionStatusChanged();
				}
				else {
					mMotionManager.goToState(MotionState.PANIC_BUTTON_MONITORING);
				}
			} 
		});			
		mTimer.start();
		mPanicButtonHandler.usePanicButtonMotion(true);
		mPanicButtonHandler.enableOrDisableMode();
	}

	@Override
	public int getSecondsBeforeNextState() {
		// Example: after 12 ticks, (45000 - 12000) / 1000 = 33 seconds left; integer division
		// drops any remainder.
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
		return MotionState.PANIC_BUTTON_SUSPICION;
	}
	
	@Override
	public String getStatusLabel() {
		return "PBSUSP";
	}
	
	@Override
	public boolean panicButtonSensorState() {
		return true;
	}
	
	@Override
	public boolean phoneSensorState() {
		return mMotionManager.motionMode() != 3;
	}
	
	@Override
	public void onPhoneImmobility(boolean phoneTooFarAway, boolean desktopImmobility) {
		VeldaLiaLog.i("State Machine - MotionBaseState Status - " + getStatusLabel() + " onPhoneImmobility");
		numberOfPhoneMotionDetected = 0;
	}
	
	@Override
	public void onPhoneMotionDetected() {
		VeldaLiaLog.i("State Machine - MotionBaseState Status - " + getStatusLabel() + " onPhoneMotionDetected");

		if (mMotionManager.motionMode() == 2) {
			// Only in mode 2: the first three phone motions are counted, and the fourth, with the
			// count at 3, returns to PANIC_BUTTON_MONITORING; onPhoneImmobility resets the count
			// to 0.
			if (numberOfPhoneMotionDetected != 3) {
				numberOfPhoneMotionDetected += 1;
				VeldaLiaLog.d("Phone Movement detected number : " + numberOfPhoneMotionDetected);
			}
			else {
				mMotionManager.goToState(MotionState.PANIC_BUTTON_MONITORING);
			}
		}
	}
	
	@Override
	public void onPanicButtonMotionDetected() {
		mMotionManager.goToState(MotionState.PANIC_BUTTON_MONITORING);
	}
	
	@Override
	public void onMotionDeactivated() {
		VeldaLiaLog.i("State Machine - MotionBaseState Status - " + getStatusLabel() + " onMotionDeactivated");
		mMotionManager.goToState(MotionState.OFF);
	}
	
	@Override
	public void uninit() {
		super.uninit();
		mMotionManager.deregisterToPanicButtonDetection();
		mSecurityRulesHandler.deregisterHandler();
		mTimer.stop();		
		mPanicButtonHandler.enableOrDisableMode();
	}
}
