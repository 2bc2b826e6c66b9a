/*
 * Singleton that samples the accelerometer, turns each reading into a tilt angle and drives the
 * verticality state machine. Activation and deactivation go to the current state first, then
 * register or unregister the sensor listener, with a partial wake lock held in between. Readings
 * are throttled to the current state's delay and classified as lost or retrieved. States react by
 * calling goToState, which uninitializes the old state, builds the new one and notifies listeners.
 * States reach the manager through get(), which creates the instance on first use.
 */
package com.veldalia.sostriggermgr.verticality;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.PowerManager;

import com.veldalia.base.ManagerBase;
import com.veldalia.sostriggermgr.SOSTriggerHandler;
import com.veldalia.utils.VeldaLiaAppContext;
import com.veldalia.utils.VeldaLiaLog;

import java.util.Date;

/**
 * Manager for Phone Status
 * Use this class to retrieve know the phone Motion, and the its Verticality
 */
public class VerticalityManager extends ManagerBase implements SensorEventListener {
    /** Singleton **/
    public static VerticalityManager get() {
        // Creates the instance lazily on first access; instantiate also runs init.
        if(mInstance == null) {
            instantiate();
        }
        return mInstance;
    }

    private int getTimeDelay() {
        return this.mVerticalityState.getTimeDelay();
    }

    private synchronized boolean init() {
        // Registers the manager's own trigger handler, which goToState uses to log each state
        // change, and looks up the default accelerometer when a sensor manager is available.
        this.mSOSTriggerHandler.registerHandler();

        this.mSensorManager = VeldaLiaAppContext.getSensorManager();
        if (this.mSensorManager != null) {
            this.mAccelerometerSensor = this.mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        }

        return true;
    }

    public static boolean instantiate() {
        if(mInstance == null) {
            VeldaLiaLog.w("Instantiate");
            mInstance = new VerticalityManager();
            // Returns init's result; a second call logs an error and returns false without
            // replacing the instance.
            return mInstance.init();
		} else {
			VeldaLiaLog.e("instantiate : instance already existing");
			return false;
		}
    }

    public static boolean isInstantiated() {
    	return (mInstance != null);
    }

    /**
     * Interfaces
     **/
    public void activateVerticalityLossDetector() {
        // The state is told first, so from OFF it moves to MONITORING before readings start
        // arriving.
        this.mVerticalityState.onVerticalityLossActivated();
        this.mSensorManager.registerListener(this, this.mAccelerometerSensor, SensorManager.SENSOR_DELAY_NORMAL);

        final PowerManager powerManager = (PowerManager) VeldaLiaAppContext.getContext().getSystemService(Context.POWER_SERVICE);
        if (powerManager != null) {
            // A partial wake lock keeps the CPU running, so sensor sampling continues with the
            // screen off.
            this.mWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "VeldaLia:PhoneMonitoringStateWakeLock");
            this.mWakeLock.acquire();
        }
    }

    /**
     * Stop the monitoring on the Verticality
     */
    public void deactivateVerticalityLossDetector() {
        this.mVerticalityState.onVerticalityLossDeactivated();
        this.mSensorManager.unregisterListener(this, this.mAccelerometerSensor);

        // Releases only a lock that exists and is held, so a lock that was never acquired is not
        // released.
        if (this.mWakeLock != null && this.mWakeLock.isHeld()) {
            this.mWakeLock.release();
        }
    }

    /**
     * Getters
     **/
    public double getPhoneAngle() {
        return this.mLastCalculatedAngle;
    }


    public int getSecondsBeforeNextState() {
        return this.mVerticalityState.getSecondsBeforeNextState();
    }

    /**
	* Current State
     */
    public VerticalityBaseState getState() {
        return this.mVerticalityState;
    }


    public VerticalityState getStatus() {
        return this.mVerticalityState.getStatus();
    }

    /**
     * FSM
     **/
    public void goToState(final VerticalityState state) {
        // The old state is uninitialized first, so its handlers deregister and any timer stops
        // before the replacement registers its own. States call this from inside their own
        // callbacks and return right after.
        this.mVerticalityState.uninit();
        VeldaLiaLog.d("Going to " + state);
        switch (state) {
            case OFF:
                this.mVerticalityState = new VerticalityOFFState();
                break;
            case MONITORING:
                this.mVerticalityState = new VerticalityMonitoringState();
                break;
            case SUSPICION:
                this.mVerticalityState = new VerticalitySuspicionState();
                break;
            case VERTICALITY_LOST:
                this.mVerticalityState = new VerticalityLostState();
                break;
        }
        // Listeners hear about every transition, then the trigger handler logs it.
        this.notifyMotionStatusChanged();

        this.mSOSTriggerHandler.verticalityStateChangedLog();
    }

    public void notifyMotionStatusChanged() {
        this.notify(VerticalityHandler.VerticalityEvent.STATE_CHANGED, null, 0, 0);
    }

    @Override
    public void onAccuracyChanged(final Sensor sensor, final int i) {

    }

    @Override
    public void onSensorChanged(final SensorEvent event) {
        final long currentTime = new Date().getTime();

        // Sample at most once per delay defined by the current state
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER && (currentTime - this.mLastAccelerometerDateTime) > this.getTimeDelay()) {
            VeldaLiaLog.d("onSensorChanged - LINEAR_ACCELERATION");

            this.mLastAccelerometerDateTime = currentTime;

            // Angle between the device y axis and the measured gravity vector, acos(y/|a|).
            // Upright, (0, 9.81, 0) gives 0°; lying flat, (0, 0, 9.81) gives 90°; upside down
            // gives 180°.
            this.mLastCalculatedAngle = Math.toDegrees(Math.acos(event.values[1] / Math.pow(Math.pow(event.values[0], 2) + Math.pow(event.values[1], 2) + Math.pow(event.values[2], 2), 0.5)));
            VeldaLiaLog.i("Estimated phone angle " + this.mLastCalculatedAngle + " degrees");

            // Angles strictly between 45° and 135° count as a loss of verticality: 90° (lying
            // flat) is a loss, while 30° counts as retrieved.
            if (this.mLastCalculatedAngle > 45 && this.mLastCalculatedAngle < 135) {
                     this.mVerticalityState.onVerticalityLossDetected();
            } else {
                     this.mVerticalityState.onVerticalityRetrieved();
            }
        }
    }

    /**
     * Member variables
     **/
    private static VerticalityManager mInstance = null;

    private final SOSTriggerHandler mSOSTriggerHandler = new SOSTriggerHandler();
    /**
     * Starts in OFF; every later state comes from goToState.
     */
    private VerticalityBaseState mVerticalityState = new VerticalityOFFState();

 		private SensorManager mSensorManager;
 		private Sensor mAccelerometerSensor;

    private double mLastCalculatedAngle = 0;
    /**
     * Zero lets the first reading pass the throttle check.
     */
    private long mLastAccelerometerDateTime = 0;

    private PowerManager.WakeLock mWakeLock;
};
