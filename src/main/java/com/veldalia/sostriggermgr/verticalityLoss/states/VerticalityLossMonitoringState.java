/*
 * Counts consecutive verticality-loss samples while the feature is active and escalates to
 * suspicion once they cover the configured pre-alert time. The constructor registers phone
 * movement detection, derives the timing from the trigger-mode setting and holds a partial wake
 * lock. uninit undoes all three, so it must run when leaving the state. A retrieved sample resets
 * the count, and deactivation returns to OFF.
 */
package com.veldalia.sostriggermgr.verticalityLoss.states;

import android.content.Context;
import android.os.PowerManager;

import com.veldalia.sostriggermgr.TriggerMode;
import com.veldalia.sostriggermgr.verticalityLoss.VerticalityLossManager;
import com.veldalia.utils.VeldaLiaAppContext;
import com.veldalia.utils.VeldaLiaLog;

public class VerticalityLossMonitoringState  extends VerticalityLossBaseState {
    private String LOGTAG = "VerticalityLossMonitoringState";
    /**
     * Pre-alert time in milliseconds, filled by setStateDuringTime from the setting given in
     * seconds.
     */
    private int totalTimeOfState;
    private int numberOfVerticalityLossDetected = 0;
    private int delayBetweenTwoAcquisitions = 5000; //Milliseconds
    private PowerManager.WakeLock mWakeLock;

    public VerticalityLossMonitoringState(VerticalityLossManager vlm) {
        super(vlm);
        mVerticalityLossManager.registerToPhoneMovementDetection();
        setStateDuringTime();
        PowerManager powerManager = (PowerManager) VeldaLiaAppContext.getContext().getSystemService(Context.POWER_SERVICE);
        mWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "VeldaLia:PhoneMonitoringStateWakeLock");
        mWakeLock.acquire();
    }

    @Override
    public int getSecondsBeforeNextState() {
        if (numberOfVerticalityLossDetected != 0){
            // Remaining time assumes each counted detection used one acquisition delay: with 60000
            // ms and 3 detections, (60000 - 15000) / 1000 gives 45 seconds.
            return (totalTimeOfState - (delayBetweenTwoAcquisitions * numberOfVerticalityLossDetected))/1000;
        }
        return (totalTimeOfState)/1000;
    }

    @Override
    public int getStatus() {
        return 1;
    }

    @Override
    public String getStatusLabel() {
        return "Monitoring";
    }

    @Override
    public int getTimeDelay() {
        return delayBetweenTwoAcquisitions;
    }

    @Override
    public void onVerticalityLossDeactivated() {
        VeldaLiaLog.i(LOGTAG, "State Machine - Verticalisty Loss Status - " + getStatusLabel() + " onVerticalityLossDeactivated");
        mVerticalityLossManager.goToOFFState();
    }

    @Override
    public void onVerticalityLossDetected() {
        VeldaLiaLog.i(LOGTAG, "Verticalisty Loss Status - " + getStatusLabel() + " onVerticalityLossDetected");
        mVerticalityLossManager.notifyMotionStatusChanged();
        // Allows at most total/delay - 1 increments: with 60000 ms and 5000 ms the count rises to
        // 11, and the twelfth detection in a row moves to suspicion.
        if(numberOfVerticalityLossDetected < ((totalTimeOfState / delayBetweenTwoAcquisitions) - 1)) {
            numberOfVerticalityLossDetected++;
            VeldaLiaLog.i(LOGTAG, "Verticalisty Loss number : " + numberOfVerticalityLossDetected);
        } else {
            mVerticalityLossManager.goToVerticalityLossSuspicionState();
        }
    }

    @Override
    public void onVerticalityRetrieved() {
        VeldaLiaLog.i(LOGTAG, "Verticalisty Loss Status - " + getStatusLabel() + " onVerticalityRetrieved");
        mVerticalityLossManager.notifyMotionStatusChanged();
        numberOfVerticalityLossDetected = 0;
    }

    @Override
    public void setStateDuringTime() {
        totalTimeOfState = 1000 * mSOSTriggerHandler.getTriggerModeMonitoringPreAlertTime(TriggerMode.PHONE_VERTICALITY_LOSS);
        // Keeps at least five acquisitions per period: 20000 ms gives 20000 / 5000 = 4, so the
        // delay becomes 4000 ms and the threshold above becomes 4. The delay is only ever lowered
        // here, never restored.
        if(totalTimeOfState / delayBetweenTwoAcquisitions <= 5){
            delayBetweenTwoAcquisitions =  totalTimeOfState / 5;
        }
    }

    @Override
    public void uninit() {
        super.uninit();
        mVerticalityLossManager.deregisterToPhoneMovementDetection();
        mWakeLock.release();
    }

    @Override
    public boolean phoneSensorState() {
        return true;
    }
}
