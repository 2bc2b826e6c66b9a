/*
 * Turns accelerometer readings into a phone tilt angle and feeds it to the current state object
 * (OFF, monitoring, suspicion or loss), which picks transitions by calling back the goTo methods.
 * Each reading unregisters the sensor listener and re-registers it after the current state's
 * getTimeDelay, so the state sets how often sampling happens. Every transition uninits the old
 * state and installs the new one. It then posts a change event to every registered
 * VerticalityLossHandler and logs through a SOSTriggerHandler. init must run before any other
 * call, because it creates the sensor, the Handler and the SOSTriggerHandler those calls use.
 */
package com.veldalia.sostriggermgr.verticalityLoss;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;

import com.veldalia.sostriggermgr.SOSTriggerHandler;
import com.veldalia.sostriggermgr.verticalityLoss.states.OFFState;
import com.veldalia.sostriggermgr.verticalityLoss.states.VerticalityLossBaseState;
import com.veldalia.sostriggermgr.verticalityLoss.states.VerticalityLossMonitoringState;
import com.veldalia.sostriggermgr.verticalityLoss.states.VerticalityLossState;
import com.veldalia.sostriggermgr.verticalityLoss.states.VerticalityLossSuspicionState;
import com.veldalia.utils.VeldaLiaAppContext;
import com.veldalia.utils.VeldaLiaLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Lazy singleton that samples the accelerometer and drives the verticality-loss state machine.
 * Angle, sampling Handler and handler list are static, so they survive destroy() and are reused
 * by the next instance. The current state is stopped and dropped by destroy().
 */
public class VerticalityLossManager implements SensorEventListener {

    private static final String LOGTAG = "VerticalityLossManager";

    /**
     * The state is uninited before the listener is removed. Pending callbacks are cleared so that
     * no delayed re-registration runs after mInstance becomes null.
     */
    public static void destroy() {
        if (mInstance == null)
            return ;

        VeldaLiaLog.w(LOGTAG, "Destroy");
        if (mMVerticalityLossBaseState != null)
            mMVerticalityLossBaseState.uninit();
        mMVerticalityLossBaseState = null;
        mInstance.deregisterToPhoneMovementDetection();
        if (mAccelerometerHandler != null)
            mAccelerometerHandler.removeCallbacksAndMessages(null);
        mInstance.deregisterAllHandlers();
        mInstance = null;
    }

    /**
     * The shared static list is cleared rather than set to null, so registerHandler keeps reusing
     * the same list for a later instance.
     */
    private void deregisterAllHandlers() {
        if (mSOSTriggerHandler != null) {
            mSOSTriggerHandler.deregisterHandler();
        }
        mSOSTriggerHandler = null;

        if (mHandlerList == null)
            return ;

        mHandlerList.clear();
    }

    /**
     * Creates the singleton on first use, so any delegating call from VerticalityLossHandler can
     * create the manager implicitly.
     */
    protected static VerticalityLossManager get() {
        if (mInstance == null) {
            instantiate();
        }
        return mInstance;
    }

    /**
     * Needs a current state. It is only reached from onSensorChanged, which has already
     * dereferenced that state.
     */
    private int getTimeDelay() {
        return mMVerticalityLossBaseState.getTimeDelay();
    }

    /**
     * goToOFFState comes last because endStateTransition logs through mSOSTriggerHandler, which
     * must already exist.
     */
    private synchronized boolean init() {
        mSOSTriggerHandler = new SOSTriggerHandler();
        mSOSTriggerHandler.registerHandler();

        // new Handler() binds to the calling thread's looper, so delayed sensor re-registrations
        // run on the thread that called instantiate.
        mAccelerometerHandler = new Handler();

        mSensorManager = VeldaLiaAppContext.getSensorManager();
        mAccelerometerSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

        goToOFFState();

        return true;
    }

    /**
     * Returns false and changes nothing when an instance already exists. Otherwise it returns
     * init's result, which is always true.
     */
    public static boolean instantiate() {
        if (mInstance == null) {
            VeldaLiaLog.w(LOGTAG, "Instantiate");
            mInstance = new VerticalityLossManager();
            return mInstance.init();
        }
        else {
            VeldaLiaLog.e(LOGTAG, "instantiate : instance already existing");
            return false;
        }
    }

    public static boolean isInstantiated() {
        return mInstance != null;
    }

    /**
     * Installs an OFF state first when none exists, so the activation event always has a state to
     * act on.
     */
    public void activateVerticalityLossDetector() {
        if (mMVerticalityLossBaseState ==  null) {
            goToOFFState();
        }
        mMVerticalityLossBaseState.onVerticalityLossActivated();
    }

    protected void deregisterHandler(VerticalityLossHandler handler) {
        if (mHandlerList == null)
            return ;

        mHandlerList.remove(handler);
    }

    public void deregisterToPhoneMovementDetection() {
        mSensorManager.unregisterListener(this, mAccelerometerSensor);
    }

    public void desactivateVerticalityLossDetector() {
        if (mMVerticalityLossBaseState != null) {
            mMVerticalityLossBaseState.onVerticalityLossDeactivated();
        } else {
            // If no state exists yet, we immediately switch to the OFF state
            goToOFFState();
        }
    }

    /**
     * Gives 0.0 before the first reading, since the static double starts at zero.
     */
    protected double getPhoneAngle() {
        return mLastCalculatedAngle;
    }

    public int getSecondsBeforeNextState() {
        return mMVerticalityLossBaseState.getSecondsBeforeNextState();
    }

    public VerticalityLossBaseState getState() {
        return mMVerticalityLossBaseState;
    }

    public int getStatus() {
        return mMVerticalityLossBaseState.getStatus();
    }

    /**
     * Unlike the other goTo methods, this one accepts a null current state, which is why init and
     * the null fallbacks use it.
     */
    public void goToOFFState() {
        if (mMVerticalityLossBaseState != null)
            mMVerticalityLossBaseState.uninit();

        mMVerticalityLossBaseState = new OFFState(this);
        endStateTransition();
    }

    public void goToVerticalityLossMonitoringState() {
        mMVerticalityLossBaseState.uninit();
        mMVerticalityLossBaseState = new VerticalityLossMonitoringState(this);
        endStateTransition();
    }

    public void goToVerticalityLossState() {
        mMVerticalityLossBaseState.uninit();
        mMVerticalityLossBaseState = new VerticalityLossState(this);
        endStateTransition();
    }

    public void goToVerticalityLossSuspicionState() {
        mMVerticalityLossBaseState.uninit();
        mMVerticalityLossBaseState = new VerticalityLossSuspicionState(this);
        endStateTransition();
    }

    /**
     * Each handler only posts a message, so listeners run later on their handlers' threads and not
     * inside this call.
     */
    public void notifyMotionStatusChanged() {
        if(mHandlerList == null)
            return ;

        for (VerticalityLossHandler handler : mHandlerList) {
            handler.FireEventVerticalityStateChanged();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {}

    @Override
    public void onSensorChanged(SensorEvent event) {

        // When the current state needs no phone sensing, the listener is removed and no
        // re-registration is scheduled. Sampling then stays off until
        // registerToPhoneMovementDetection is called.
        if (!mMVerticalityLossBaseState.phoneSensorState()) {
            deregisterToPhoneMovementDetection();
            return;
        }

        if(event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {

            VeldaLiaLog.d(LOGTAG, "onSensorChanged - LINEAR_ACCELERATION");
            deregisterToPhoneMovementDetection();

            // Clearing earlier callbacks before postDelayed keeps at most one re-registration
            // pending. The delay is in milliseconds.
            mAccelerometerHandler.removeCallbacksAndMessages(null);
            mAccelerometerHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mSensorManager.registerListener(mInstance, mAccelerometerSensor,SensorManager.SENSOR_DELAY_NORMAL);
                }
            }, getTimeDelay());


            // calculate the current phone angle with respect to the y axis
            // from the normalized y component of the acceleration vector
            mLastCalculatedAngle =
                    Math.toDegrees(
                            Math.acos(
                                    event.values[1]
                                            / Math.pow((Math.pow(event.values[0], 2) +
                                            Math.pow(event.values[1], 2) +
                                            Math.pow(event.values[2], 2)), 0.5)
                            )
                    );

            VeldaLiaLog.i(LOGTAG, "Estimated phone angle " + mLastCalculatedAngle + " degrees");

            // The angle is acos(y/|a|) in degrees: 0 when upright, 180 when upside down. For
            // example, with gravity only on z (0, 0, 9.81) it gives acos(0)=90, which falls inside
            // the open 45–135 band and is reported as loss. With (0, 9.81, 0) it gives 0, so
            // verticality counts as retrieved. Exactly 45 or 135 counts as vertical. A zero vector
            // gives NaN, which fails both comparisons.
            if(mLastCalculatedAngle >  45 && mLastCalculatedAngle <  135) {
                // device is lying down
                mMVerticalityLossBaseState.onVerticalityLossDetected();
            } else {
                // device is not lying down
                mMVerticalityLossBaseState.onVerticalityRetrieved();
            }

        }
    }

    /**
     * Creates the synchronized list lazily. Duplicates are not checked, so a handler registered
     * twice gets each event twice. Always returns true.
     */
    protected boolean registerHandler(VerticalityLossHandler handler) {
        if (mHandlerList == null)
            mHandlerList = Collections.synchronizedList(new ArrayList<VerticalityLossHandler>());
        mHandlerList.add(handler);
        return true;
    }

    /**
     * Starts sampling at SENSOR_DELAY_NORMAL. After the first reading, the delay scheduled in
     * onSensorChanged controls the pace.
     */
    public void registerToPhoneMovementDetection() {
        mSensorManager.registerListener(this, mAccelerometerSensor,SensorManager.SENSOR_DELAY_NORMAL);
    }

    private void endStateTransition() {
        // ============= FOR DEBUG ==== BEGIN
        VeldaLiaLog.d(LOGTAG, "Going to " + mMVerticalityLossBaseState.getStatusLabel());
        // ============= FOR DEBUG ==== END

        notifyMotionStatusChanged();
        // Runs after the new state is installed, so listeners that query getStatus see the new
        // state.
        mSOSTriggerHandler.verticalityStateChangedLog();
    }

    /**
     * Created and registered in init; deregistered and dropped in deregisterAllHandlers.
     */
    private SOSTriggerHandler mSOSTriggerHandler;

    private SensorManager mSensorManager;

    private Sensor mAccelerometerSensor;

    // singleton object
    private static VerticalityLossManager mInstance;

    // current verticality loss state
    private static VerticalityLossBaseState mMVerticalityLossBaseState;

    /**
     * Static so that destroy() can cancel pending re-registration runnables; each init replaces
     * it.
     */
    private static Handler mAccelerometerHandler;

    // the angle that the phone makes with the y axis
    private static double mLastCalculatedAngle;

    private static List<VerticalityLossHandler> mHandlerList;
}
