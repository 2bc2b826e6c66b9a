package com.veldalia.sostriggermgr.motiondetection;

import android.content.Context;
import android.os.PowerManager;

import com.veldalia.utils.VeldaLiaAppContext;

public class SleepingState extends MotionBaseState {
    private String LOGTAG = "SleepingState";
    private PowerManager.WakeLock mWakeLock;

    /**
     * Building this state starts the exit-sleep timer and acquires a partial wake lock. The lock
     * is released only in uninit(), so the state must be uninit() before it is replaced or the CPU
     * stays awake.
     */
    public SleepingState(MotionManager motionManager) {
        super(motionManager);

        /* Launch timer to detect end of sleep phase */
        mMotionManager.startTimerForExitSleepState();

        // get the power management object
        PowerManager powerManager = (PowerManager) VeldaLiaAppContext.getContext().getSystemService(Context.POWER_SERVICE);

        // create the wakeLock and keep the app running
        // (required for screen off / screen locked-state)
        mWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "VeldaLia:PhoneMonitoringStateWakeLock");

        // acquire (get) the wakelock.
        // The CPU will stay awake as long as the wakelock is not released
        mWakeLock.acquire();
    }

    @Override
    public int getTimeDelay() {
        byte motionMode = mMotionManager.motionMode();
        // Motion modes 1, 2 and 3 use a fixed delay of 60000. Any other mode uses the base-class
        // delay.
        if (motionMode != 1 && motionMode != 2 && motionMode != 3) {
            return super.getTimeDelay();
        }
        return 60000;
    }

    @Override
    public void onMotionDeactivated() {
        mMotionManager.goToOFFState();
    }

    @Override
    public void onStopSleeping() {
        // Mode 3 returns to panic-button monitoring. Every other mode returns to phone monitoring.
        if(mMotionManager.motionMode() == 3)
            mMotionManager.goToPanicButtonMonitoringState();
        else
            mMotionManager.goToPhoneMonitoringState();
    }

    /**
     * This method is called just before exiting the actual state.
     * For ex, it enables to stop running timers
     */
    @Override
    public void uninit() {
        // release the wakelock (because we do not need the application
        // to be awake any more)
        mWakeLock.release();
    }

    @Override
    public int getStatus() {
        return MotionStatus.SLEEPING_STATE;
    }

    @Override
    public String getStatusLabel() {
        return "SLP";
    }
}
