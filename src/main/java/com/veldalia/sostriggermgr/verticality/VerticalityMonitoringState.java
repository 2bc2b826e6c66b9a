/*
 * Monitoring state that counts consecutive verticality-loss readings and moves to SUSPICION once
 * they span the configured pre-alert time. An upright reading resets the count. The pre-alert time
 * also sets the sampling delay, so the count threshold stays at about the total time divided by
 * the delay.
 */
package com.veldalia.sostriggermgr.verticality;

import com.veldalia.sostriggermgr.TriggerMode;
import com.veldalia.utils.VeldaLiaLog;

public class VerticalityMonitoringState extends VerticalityBaseState {
    /**
     * Constructor
     */
    public VerticalityMonitoringState() {
        super();
        this.setStateDuringTime();
    }

    @Override
    public int getSecondsBeforeNextState() {
        if (this.numberOfVerticalityLossDetected != 0) {
            // Seconds left until suspicion. For example, a 30 s pre-alert with 5 s sampling and
            // two losses counted gives (30000 - 10000) / 1000 = 20.
            return (this.totalTimeOfState - (this.delayBetweenTwoAcquisitions * this.numberOfVerticalityLossDetected)) / 1000;
        } else {
            return this.totalTimeOfState / 1000;
        }
    }

    @Override
    public VerticalityState getStatus() {
        return VerticalityState.MONITORING;
    }

    @Override
    public int getTimeDelay() {
        return this.delayBetweenTwoAcquisitions;
    }

    @Override
    public void onVerticalityLossDeactivated() {
        VeldaLiaLog.i("onVerticalityLossDeactivated");
        VerticalityManager.get().goToState(VerticalityState.OFF);
    }

    @Override
    public void onVerticalityLossDetected() {
        VeldaLiaLog.i("onVerticalityLossDetected");
        // Notifies listeners on each loss reading, even when the state does not change.
        VerticalityManager.get().notifyMotionStatusChanged();

        // With 30000 ms and 5000 ms the limit is 6 - 1 = 5: counts 0 to 4 only increment, and the
        // reading found at count 5 triggers SUSPICION.
        if (this.numberOfVerticalityLossDetected < (this.totalTimeOfState / this.delayBetweenTwoAcquisitions) - 1) {
            this.numberOfVerticalityLossDetected += 1;
            VeldaLiaLog.i("Verticality Loss number : " + this.numberOfVerticalityLossDetected);
            return;
        }

        VerticalityManager.get().goToState(VerticalityState.SUSPICION);
    }

    @Override
    public void onVerticalityRetrieved() {
        VeldaLiaLog.i("onVerticalityRetrieved");
        VerticalityManager.get().notifyMotionStatusChanged();
        this.numberOfVerticalityLossDetected = 0;
    }

    @Override
    public void setStateDuringTime() {
        // Pre-alert seconds become milliseconds. If that gives five samples or fewer, the delay
        // becomes a fifth of it; for example, 20 s gives 4000 ms.
        this.totalTimeOfState = this.mSOSTriggerHandler.getTriggerModeMonitoringPreAlertTime(TriggerMode.PHONE_VERTICALITY_LOSS) * 1000;

        //Upate the delay between two aquisition if the preallerte's time change
        if ((this.totalTimeOfState / this.delayBetweenTwoAcquisitions) <= 5)
            this.delayBetweenTwoAcquisitions = this.totalTimeOfState / 5;
    }

    @Override
    public void uninit() {
      super.uninit();
    }

    private int delayBetweenTwoAcquisitions = 5000;
    private int numberOfVerticalityLossDetected = 0;
    private int totalTimeOfState;
}
