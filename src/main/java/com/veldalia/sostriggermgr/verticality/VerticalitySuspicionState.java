/*
 * Countdown state between monitoring and alert. A one-second timer accumulates elapsed time and
 * moves to VERTICALITY_LOST after 45 s, while sensor readings sampled every second can cancel it.
 * Two upright readings with no loss reading between them return to MONITORING, and deactivation
 * goes to OFF. The constructor also registers a security-rules handler; uninit stops the timer and
 * deregisters both handlers.
 */
package com.veldalia.sostriggermgr.verticality;

import android.os.Looper;

import com.veldalia.securityrulemgr.SecurityRulesHandler;
import com.veldalia.utils.LightweightTimer;
import com.veldalia.utils.VeldaLiaLog;

public class VerticalitySuspicionState extends VerticalityBaseState {
    /**
     * Constructor
     */
    public VerticalitySuspicionState() {
        super();
        this.mSecurityRulesHandler = new SecurityRulesHandler();
        this.mSecurityRulesHandler.registerHandler();

        this.setStateDuringTime();
        // The timer is started after stateDuringTime is set, so the first tick compares against
        // 45000 ms.
        this.mTimer = new LightweightTimer(SOUND_INTERVAL, () -> onTimerTick(this));
        this.mTimer.start();
    }

    public static void onTimerTick(VerticalitySuspicionState state) {
      state.tickOneSecond();
    }

    private void tickOneSecond() {
        // Timer callbacks may run on a thread without a Looper
        if(Looper.myLooper() == null){
            // Gives the timer thread a Looper before goToState constructs new states on it.
            Looper.prepare();
        }

        mTimeFromTheBeginingOfTheState += SOUND_INTERVAL;
        // For example, the 45th tick brings the elapsed time to 45000, which reaches the limit.
        if (mTimeFromTheBeginingOfTheState >= stateDuringTime) {
            VerticalityManager.get().goToState(VerticalityState.VERTICALITY_LOST);
        }
    }


    @Override
    public int getSecondsBeforeNextState() {
        // Remaining whole seconds: after 12 ticks, (45000 - 12000) / 1000 = 33.
        return (stateDuringTime - mTimeFromTheBeginingOfTheState) / 1000;
    }

    @Override
    public VerticalityState getStatus() {
        return VerticalityState.SUSPICION;
    }

    @Override
    public int getTimeDelay() {
        return SOUND_INTERVAL;
    }

    @Override
    public void onVerticalityLossDeactivated() {
        VeldaLiaLog.i("onVerticalityLossDeactivated");
        VerticalityManager.get().goToState(VerticalityState.OFF);
    }

    @Override
    public void onVerticalityLossDetected() {
        VerticalityManager.get().notifyMotionStatusChanged();
        VeldaLiaLog.i("onVerticalityLossDetected");
        // A loss reading restarts the count of upright readings.
        this.numberOfVerticalityRetrievedDetected = 0;
    }

    @Override
    public void onVerticalityRetrieved() {
        VeldaLiaLog.i("onVerticalityRetrieved");
        VerticalityManager.get().notifyMotionStatusChanged();

        // The first upright reading sets the count to 1; a second one in a row goes to MONITORING.
        if (this.numberOfVerticalityRetrievedDetected != 1) {
            this.numberOfVerticalityRetrievedDetected += 1;
            VeldaLiaLog.i("Verticality Loss detected number : " + this.numberOfVerticalityRetrievedDetected);
            return;
        }

        VerticalityManager.get().goToState(VerticalityState.MONITORING);
    }

    @Override
    public void setStateDuringTime() {
        stateDuringTime = 45 * 1000;
    }

    @Override
    public void uninit() {
        super.uninit();
        this.mSecurityRulesHandler.deregisterHandler();
        this.mTimer.stop();
    }

    private static final int SOUND_INTERVAL = 1000;

    private static int stateDuringTime;

    private int mTimeFromTheBeginingOfTheState = 0;
    private int numberOfVerticalityRetrievedDetected = 0;

    private LightweightTimer mTimer = null;
    private SecurityRulesHandler mSecurityRulesHandler = null;
}
