/*
 * Intermediate state between monitoring and the loss alarm, reported as status 2. A
 * LightweightTimer ticks every second and adds one interval to the elapsed time. Once the elapsed
 * time reaches 45 seconds, the tick asks the manager to enter the loss state. Loss samples reset
 * the retrieval count, and two retrieval samples with no loss sample between them return to
 * monitoring. Construction also registers movement detection and a SecurityRulesHandler and holds
 * a partial wake lock, all released by uninit.
 */
package com.veldalia.sostriggermgr.verticalityLoss.states;

import android.content.Context;
import android.os.Looper;
import android.os.PowerManager;

import com.veldalia.securityrulemgr.SecurityRulesHandler;
import com.veldalia.sostriggermgr.verticalityLoss.VerticalityLossManager;
import com.veldalia.utils.LightweightTimer;
import com.veldalia.utils.VeldaLiaAppContext;
import com.veldalia.utils.VeldaLiaLog;

public class VerticalityLossSuspicionState extends VerticalityLossBaseState {
    protected static final String LOGTAG = "VerticalityLossSuspicionState";
    private static final int SOUND_INTERVAL = 1000; //Milliseconds
    /**
     * Static, so the value is shared by every instance; setStateDuringTime always sets it to 45000
     * ms.
     */
    private static int stateDuringTime;
    private int mTimeFromTheBeginingOfTheState = 0;
    private int numberOfVerticalityRetrievedDetected = 0;
    private LightweightTimer mTimer = null;
    private SecurityRulesHandler mSecurityRulesHandler = null;
    private PowerManager.WakeLock mWakeLock;

    public VerticalityLossSuspicionState(VerticalityLossManager vlm) {
        super(vlm);
        mVerticalityLossManager.registerToPhoneMovementDetection();
        mSecurityRulesHandler = new SecurityRulesHandler();
        mSecurityRulesHandler.registerHandler();
        setStateDuringTime();
        Runnable task = new Runnable() {
            @Override
            public void run() {
                // The tick runs the manager transition on the timer thread; Looper.prepare throws
                // if that thread already has a Looper, hence the check.
                if (Looper.myLooper() == null) {
                    Looper.prepare();
                }
                mTimeFromTheBeginingOfTheState += SOUND_INTERVAL;
                // With 1000 ms ticks and 45000 ms, this is reached on the 45th tick.
                if (mTimeFromTheBeginingOfTheState >= stateDuringTime) {
                    mVerticalityLossManager.goToVerticalityLossState(); //From there time is over
                }
            }
        };

        mTimer =  new LightweightTimer(SOUND_INTERVAL, task);

        mTimer.start();
        PowerManager powerManager = (PowerManager) VeldaLiaAppContext.getContext().getSystemService(Context.POWER_SERVICE);
        mWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "VeldaLia:PhoneImmobilitySuspicionStateWakeLock");
        mWakeLock.acquire();
    }

    @Override
    public int getSecondsBeforeNextState() {
        // After 12 ticks, (45000 - 12000) / 1000 gives 33 seconds.
        return (stateDuringTime - mTimeFromTheBeginingOfTheState) / 1000;
    }

    @Override
    public int getStatus() {
        return 2;
    }

    @Override
    public String getStatusLabel() {
        return "Suspicion";
    }

    @Override
    public int getTimeDelay() {
        return SOUND_INTERVAL;
    }

    @Override
    public void onVerticalityLossDeactivated() {
        VeldaLiaLog.i(LOGTAG, "State Machine - Verticality Loss Status - " + getStatusLabel() + " onVerticalityLossDeactivated");
        mVerticalityLossManager.goToOFFState();
    }

    @Override
    public void onVerticalityLossDetected() {
        mVerticalityLossManager.notifyMotionStatusChanged();
        VeldaLiaLog.i(LOGTAG, "State Machine - Verticality Loss Status - " + getStatusLabel() + " onVerticalityLossDetected");
        // Any loss sample cancels a pending retrieval, so leaving needs two retrievals in a row.
        numberOfVerticalityRetrievedDetected = 0;
    }

    @Override
    public void onVerticalityRetrieved() {
        VeldaLiaLog.i(LOGTAG, "State Machine - Verticality Loss Status - " + getStatusLabel() + " onVerticalityRetrieved");
        mVerticalityLossManager.notifyMotionStatusChanged();
        // The first retrieval moves the count from 0 to 1; a second one, before any loss sample
        // resets it, leaves for monitoring.
        if(numberOfVerticalityRetrievedDetected != 1) {
            numberOfVerticalityRetrievedDetected++;
            VeldaLiaLog.i(LOGTAG, "Verticality Loss detected number : " + numberOfVerticalityRetrievedDetected);
        } else {
            mVerticalityLossManager.goToVerticalityLossMonitoringState();
        }
    }

    @Override
    public void setStateDuringTime() {
        stateDuringTime = 45000;
    }

    @Override
    public void uninit() {
        super.uninit();
        mSecurityRulesHandler.deregisterHandler();
        mVerticalityLossManager.deregisterToPhoneMovementDetection();
        // Stops the timer started in the constructor, alongside the wake lock and registrations
        // released here.
        mTimer.stop();
        mWakeLock.release();
    }

    @Override
    public boolean phoneSensorState() {
        return true;
    }
}
