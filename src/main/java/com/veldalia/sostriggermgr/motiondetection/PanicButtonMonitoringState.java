/*
 * Watches the panic button for stillness and moves to PANIC_BUTTON_SUSPICION once enough
 * consecutive immobility reports arrive. The limit comes from the trigger handler's pre-alert
 * time, halved in mode 2, and is turned into a report count using the panic button's
 * movement-control timeout. Any button motion resets the immobility count, and in mode 2 repeated
 * phone motion hands control back to PHONE_MONITORING.
 */
package com.veldalia.sostriggermgr.motiondetection;

import com.veldalia.panicbutton.pbmanager.PanicButtonHandler;
import com.veldalia.panicbutton.pbmanager.PanicButtonManager;
import com.veldalia.sostriggermgr.TriggerMode;
import com.veldalia.utils.VeldaLiaLog;

public class PanicButtonMonitoringState extends MotionBaseState {

	private int numberOfPhoneMotionDetected = 0;
	private int numberOfButtonMotionDetected = 0;
	private int numberOfButtonImmobilityDetected = 0;
	private int secondsOfImmobilityBeforeSuspicionState;

	private final PanicButtonHandler mPanicButtonHandler = new PanicButtonHandler();

	
	public PanicButtonMonitoringState(MotionManager motionManager) {
		super(motionManager);
		mMotionManager.registerToPanicButtonDetection();
		
		setStateDuringTime();		

		mPanicButtonHandler.usePanicButtonMotion(true);
		mPanicButtonHandler.enableOrDisableMode();
	}

	@Override
	public int getSecondsBeforeNextState() {
		// Difference between the configured pre-alert value and the immobility reports counted so
		// far.
		return secondsOfImmobilityBeforeSuspicionState - numberOfButtonImmobilityDetected ;
	}

	@Override
	public int getTimeDelay(){
		return 2000;
	}
	
	@Override
	public void setStateDuringTime() {
		if (mMotionManager.motionMode() == 2) {
			secondsOfImmobilityBeforeSuspicionState = 
					mSOSTriggerHandler.getTriggerModeMonitoringPreAlertTime(TriggerMode.PHONE_AND_PANIC_BUTTON_IMMOBILITY) / 2;
		}
		else {
			secondsOfImmobilityBeforeSuspicionState = mSOSTriggerHandler.getTriggerModeMonitoringPreAlertTime(TriggerMode.PANIC_BUTTON_IMMOBILITY);
		}
	}

	@Override
	public MotionState getStatus() {
		return MotionState.PANIC_BUTTON_MONITORING;
	}
	
	@Override
	public String getStatusLabel() {
		return "PBMON";
	}
	
	@Override
	public boolean panicButtonSensorState() {
		return true;
	}
	
	@Override
	public boolean phoneSensorState() {
		// Phone sensing stays on in every mode except mode 3.
		return mMotionManager.motionMode() != 3;
	}

	@Override
	public void onPhoneImmobility(boolean phoneTooFarAway, boolean desktopImmobility) {
		VeldaLiaLog.i("State Machine - MotionBaseState Status - " + getStatusLabel() + " onPhoneImmobility");
		numberOfPhoneMotionDetected = 0;
	}

	@Override
	public void onPanicButtonImmobility() {
		mMotionManager.notifyMotionStatusChanged();		
		numberOfButtonMotionDetected = 0;
		
		// Multiplies before dividing in integer arithmetic. Example: with 60 and a timeout of 5000
		// the limit is 60 * 1000 / 5000 = 12, so reports 1 to 12 are counted and the 13th, with
		// the count at 12, moves to PANIC_BUTTON_SUSPICION.
		if (numberOfButtonImmobilityDetected < secondsOfImmobilityBeforeSuspicionState *
				1000 / PanicButtonManager.get().getMovementControlTimeout()) {
			numberOfButtonImmobilityDetected += 1;
			VeldaLiaLog.d("PB Immobility detected number : " + numberOfButtonImmobilityDetected);
		}
		else {
			mMotionManager.goToState(MotionState.PANIC_BUTTON_SUSPICION);
		}		
	}
	
	@Override
	public void onPanicButtonMotionDetected() {
		mMotionManager.notifyMotionStatusChanged();
		numberOfButtonImmobilityDetected = 0;
		
		// Counts button motions up to 3 and stops there; the next immobility report resets it to
		// 0.
		if (numberOfButtonMotionDetected != 3) {
			numberOfButtonMotionDetected += 1;
			VeldaLiaLog.d("PB Movement detected number : " + numberOfButtonMotionDetected);
		}
	}
	
	@Override
	public void onPhoneMotionDetected() {
		VeldaLiaLog.i("State Machine - MotionBaseState Status - " + getStatusLabel() + " onPhoneMotionDetected");

		if (mMotionManager.motionMode() == 2) {
			mMotionManager.notifyMotionStatusChanged();			
			// In mode 2 the first phone motion is only counted, and the second, with the count at
			// 1, switches to PHONE_MONITORING; phone immobility resets the count.
			if (numberOfPhoneMotionDetected != 1) {
				numberOfPhoneMotionDetected += 1;
				VeldaLiaLog.d("Phone Movement detected number : " + numberOfPhoneMotionDetected);
			}
			else {
				mMotionManager.goToState(MotionState.PHONE_MONITORING);
			}
		}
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
		mPanicButtonHandler.enableOrDisableMode();
	}
}
