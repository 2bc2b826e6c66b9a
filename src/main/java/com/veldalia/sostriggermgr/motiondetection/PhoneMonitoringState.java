/*
 * Polls phone movement and counts consecutive immobility reports against a budget derived from the
 * trigger handler's pre-alert time, halved in mode 2. When the budget is used up, mode 1 goes to
 * PHONE_DESKTOP_SUSPICION if the phone is both too far away and still on a desk, otherwise to
 * PHONE_IMMOBILITY_SUSPICION. Other modes hand over to PANIC_BUTTON_MONITORING. It records in
 * MotionManager when immobility began and clears that to -1 on motion, deactivation and
 * watch-not-worn; in mode 2 it turns panic-button motion off.
 */
package com.veldalia.sostriggermgr.motiondetection;

import com.veldalia.panicbutton.pbmanager.PanicButtonHandler;
import com.veldalia.sostriggermgr.TriggerMode;
import com.veldalia.utils.VeldaLiaLog;

public class PhoneMonitoringState extends MotionBaseState {
	
	/**
	 * Pre-alert time in milliseconds once setStateDuringTime has run.
	 */
	private int totalTimeOfState;

	private int delayBetweenTwoAcquisitions =5000;
	
	private int numberOfImmobilityDetected = 0;
	private int numberOfPhoneMotionDetected = 0;
	
	
	private final PanicButtonHandler panicButtonHandler = new PanicButtonHandler();
	
	
	public PhoneMonitoringState(MotionManager motionManager) {
		super(motionManager);
		
		setStateDuringTime();
		
		MotionManager.get().setTimeSinceImmobility(-1L);
		
		if (mMotionManager.motionMode() == 2) {
			panicButtonHandler.usePanicButtonMotion(false);
			panicButtonHandler.enableOrDisableMode();
		}
	}

	@Override
	public int getSecondsBeforeNextState() {
		// Example: total 60000 and delay 5000 with 4 reports gives (60000 - 20000) / 1000 = 40
		// seconds.
		if (numberOfImmobilityDetected != 0)
			return (totalTimeOfState - (delayBetweenTwoAcquisitions * numberOfImmobilityDetected))/1000;
		return totalTimeOfState/1000;
	}
	
	@Override
	public int getTimeDelay(){
		return delayBetweenTwoAcquisitions;
	}

	@Override
	public void setStateDuringTime() {
		if (mMotionManager.motionMode() == 2) {
			totalTimeOfState = mSOSTriggerHandler.getTriggerModeMonitoringPreAlertTime(TriggerMode.PHONE_AND_PANIC_BUTTON_IMMOBILITY) / 2;
		}
		else {
			totalTimeOfState = mSOSTriggerHandler.getTriggerModeMonitoringPreAlertTime(TriggerMode.PHONE_IMMOBILITY);
		}
		totalTimeOfState = totalTimeOfState * 1000;
		
		// Keeps at least five polls per period. With a 20 s pre-alert time, 20000 / 5000 = 4 <= 5,
		// so the delay becomes 20000 / 5 = 4000 ms.
		if ((totalTimeOfState / delayBetweenTwoAcquisitions) <= 5) {
			delayBetweenTwoAcquisitions = totalTimeOfState / 5;
		}
	}

	@Override
	public MotionState getStatus() {
		return MotionState.PHONE_MONITORING;
	}
	
	@Override
	public String getStatusLabel() {
		return "PHNMON";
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
	public void onPhoneImmobility(boolean phoneTooFarAway, boolean desktopImmobility) {
		VeldaLiaLog.i("State Machine - MotionBaseState Status - " + getStatusLabel() + " onPhoneImmobility");		
		mMotionManager.notifyMotionStatusChanged();
		numberOfPhoneMotionDetected = 0;

		// Stamps the start of immobility only on the first report of a run.
		if (numberOfImmobilityDetected <= 0)
			MotionManager.get().setTimeSinceImmobility(System.currentTimeMillis());

		// Example: 60000 / 5000 - 1 = 11, so reports 1 to 11 are counted and the 12th, with the
		// count at 11, changes state.
		if (numberOfImmobilityDetected < totalTimeOfState / delayBetweenTwoAcquisitions - 1) {
			numberOfImmobilityDetected += 1;
			VeldaLiaLog.i("Immobility detected number : " + numberOfImmobilityDetected);
			return;
		}
			
		if (mMotionManager.motionMode() == 1) {
			if (phoneTooFarAway && desktopImmobility)
				mMotionManager.goToState(MotionState.PHONE_DESKTOP_SUSPICION);
			else
				mMotionManager.goToState(MotionState.PHONE_IMMOBILITY_SUSPICION);
		}
		else {
			mMotionManager.goToState(MotionState.PANIC_BUTTON_MONITORING);
		}				
	}
	
	@Override
	public void onPhoneMotionDetected() {
		MotionManager.get().setTimeSinceImmobility(-1L);
		mMotionManager.notifyMotionStatusChanged();
		VeldaLiaLog.i("State Machine - MotionBaseState Status - " + getStatusLabel() + " onPhoneMotionDetected");		
		numberOfImmobilityDetected = 0;
		if (numberOfPhoneMotionDetected != 3) {
			numberOfPhoneMotionDetected += 1;
			VeldaLiaLog.d("Phone Movement detected number : " + numberOfPhoneMotionDetected);
		}
	}
	
	@Override
	public void onMotionDeactivated() {
		VeldaLiaLog.i("State Machine - MotionBaseState Status - " + getStatusLabel() + " onMotionDeactivated");
		MotionManager.get().setTimeSinceImmobility(-1L);
		mMotionManager.goToState(MotionState.OFF);
	}
	
	@Override
	public void onWatchNotWorn() {
		VeldaLiaLog.i("State Machine - MotionBaseState Status - " + getStatusLabel() + " onWatchNotWorn");
		mMotionManager.goToState(MotionState.WATCH_NOT_WORN);
		MotionManager.get().setTimeSinceImmobility(-1L);
	}
	
	@Override
	public void uninit() {
		super.uninit();
		panicButtonHandler.usePanicButtonMotion(false);
		panicButtonHandler.enableOrDisableMode();
	}
}
