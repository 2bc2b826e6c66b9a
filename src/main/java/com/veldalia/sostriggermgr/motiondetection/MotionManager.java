/*
 * Singleton that runs the motion state machine: it turns accelerometer samples and panic-button
 * callbacks into movement or immobility events and forwards them to the current MotionBaseState,
 * which asks for transitions through goToState. goToState uninitializes the old state, builds the
 * new one, then notifies listeners and logs the change. The motion mode (phone only, phone and
 * panic button, panic button only) decides which sensor events the states accept. Registering
 * phone movement detection also takes a partial wake lock, and deregistering releases it.
 */
package com.veldalia.sostriggermgr.motiondetection;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.PowerManager;

import com.veldalia.base.ManagerBase;
import com.veldalia.panicbutton.panicbuttonstate.PBState;
import com.veldalia.panicbutton.pbmanager.IPBImmobilityListener;
import com.veldalia.panicbutton.pbmanager.IPBListener;
import com.veldalia.panicbutton.pbmanager.PanicButtonHandler;
import com.veldalia.securityrulemgr.SecurityRulesHandler;
import com.veldalia.securityrulemgr.TriggerModeRule;
import com.veldalia.settings.AppConfiguration;
import com.veldalia.settings.VeldaLiaSettingsProxy;
import com.veldalia.sostriggermgr.SOSTriggerHandler;
import com.veldalia.sostriggermgr.TriggerMode;
import com.veldalia.utils.VeldaLiaAppContext;
import com.veldalia.utils.VeldaLiaLog;

import java.util.Date;
import java.util.List;

public class MotionManager extends ManagerBase implements SensorEventListener, IPBListener, IPBImmobilityListener
{
    /**
     * Used here only to write motion and state-change log entries.
     */
    private final SOSTriggerHandler mSOSTriggerHandler = new SOSTriggerHandler();
    private final SecurityRulesHandler mSecurityRulesHandler = new SecurityRulesHandler();
    /**
     * In degrees; a last computed angle below this counts as lying flat on a desk.
     */
    private static final double MAXIMUM_AUTHORIZED_ANGLE_OF_DESK_MODE = 2.5;
    private static final double CROSSCALL_COREM5_ANGLE_OFFSET_DESK_MODE = 3;
    
    /**
     * Motion mode values; mMotionMode starts at 0, which matches none of them, until
     * activateMotionDetector sets one.
     */
    public static final byte MOTION_PHONE_ONLY_MODE = 1;
    public static final byte MOTION_PHONE_AND_PB_MODE = 2;
    public static final byte MOTION_PB_ONLY_MODE = 3;

    private SensorManager   mSensorManager = null;
    private Sensor               mAccelerometerSensor = null;
    private PanicButtonHandler mPanicButtonHandler = null;

    private byte mMotionMode = 0;
    /**
     * Created by the field initializer, so events that arrive before init still reach a state;
     * init then replaces it with a fresh OFFState.
     */
    private MotionBaseState mMotionState = new OFFState( this );
    private PowerManager.WakeLock mWakeLock;

    /**
     * Reference vector for motion detection, changed only when motion is detected; the starting
     * (1,1,1) gives a gravity term of 3 for the first comparison.
     */
    private float mLastXAxisAccelerometer = 1f;
    private float mLastYAxisAccelerometer = 1f;
    private float mLastZAxisAccelerometer = 1f;
    /**
     * Starts at 90 so the desk test fails until a real angle has been computed.
     */
    private double mLastCalculatedAngle = 90;
    /**
     * Time of the last processed sample; 0 makes the first sample always pass the delay check.
     */
    private long mLastAccelerometerDateTime = 0;
    /**
     * Starts true: the device counts as not worn until onWatchWorn says otherwise.
     */
    private boolean offBodyStatus = true;
    /**
     * -1 means no immobility time has been set.
     */
    private Long timeSinceImmobility = -1L;

    private static MotionManager mInstance = null;

    private void logPbImmobilityEvent( )
    {
        // Runs on an AsyncTask pool thread; Looper.prepare throws if that thread already has a
        // Looper, hence the check.
        if (Looper.myLooper() == null){
            Looper.prepare();
        }
        mSOSTriggerHandler.motionEventLog(mMotionState.getStatusLabel(), "PanicButton - Immobility",0,0,0,0);
    }

    /**
     * Creates and initializes the instance on first use; with no synchronization, two threads
     * calling this at once could each create one.
     */
    public static MotionManager get()
    {
        if( mInstance==null )
        {
            instantiate();
        }
        return mInstance;
    }

    /**
     * Returns false when an instance already exists, otherwise whatever init returns.
     */
    public static boolean instantiate()
    {
        if( mInstance==null )
        {
            VeldaLiaLog.w( "Instantiate");
            mInstance = new MotionManager();
            return mInstance.init();
        }
        else
        {
            VeldaLiaLog.e( "instantiate : instance already existing");
            return false;
        }
    }

    public static boolean isInstantiated()
    {
        return (mInstance!=null);
    }

    /**
     * getDefaultSensor returns null on a device without an accelerometer.
     */
    private synchronized boolean init()
    {
        mSOSTriggerHandler.registerHandler();

        mSensorManager = VeldaLiaAppContext.getSensorManager();
        mAccelerometerSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

        goToState( MotionState.OFF );

        return true;
    }

    public void activateMotionDetector(byte motionMode)
    {
        VeldaLiaLog.i( "activateMotionDetector for mode "+motionMode);
        // Changing the mode rebuilds nothing by itself; states read motionMode() when they need
        // it, as ImmobilityState does in its constructor.
        if(mMotionMode != motionMode) {
            mMotionMode = motionMode;
            if(mMotionState == null) {
                goToState(MotionState.OFF);
            }
        }
        mMotionState.onMotionActivated();
        // Phone detection is registered in every mode, including panic-button-only mode, but
        // onSensorChanged drops samples while the state's phoneSensorState is false.
        registerToPhoneMovementDetection();
        // If wear can be checked and the device is off body, goToState(WATCH_NOT_WORN) deregisters
        // the listener and wake lock just registered above.
        if (AppConfiguration.canCheckIfDeviceIsWorn() == true && getOffBodyStatus() == true) {
            goToState(MotionState.WATCH_NOT_WORN);
        }
    }

    public void deactivateMotionDetector()
    {
        VeldaLiaLog.i("deactivateMotionDetector");
        // The current state decides where deactivation leads (ImmobilityState goes to OFF);
        // goToState is called directly only when there is no state.
        if (mMotionState != null) {
            mMotionState.onMotionDeactivated();
            deregisterToPhoneMovementDetection();
        } else {
            goToState(MotionState.OFF);
        }
    }

    public MotionState getStatus()
    {
        return mMotionState.getStatus();
    }

    public MotionBaseState getState() {
        return mMotionState;
    }

    public double getPhoneAngle() {
        return mLastCalculatedAngle;
    }

    public int getSecondsBeforeNextState() {
        return mMotionState.getSecondsBeforeNextState();
    }

    //-----------------------------------------------------------
    private int getTimeDelay()
    {
        return mMotionState.getTimeDelay();
    }

    //-----------------------------------------------------------
    public byte motionMode()
    {
        return mMotionMode;
    }

    //-----------------------------------------------------------
    public void goToState( MotionState newStateId )
    {
        VeldaLiaLog.d("goToState " + newStateId);
        // Order matters: the old state is released before the new one registers its handlers, and
        // listeners are told only after the new state exists.
        if (mMotionState!=null)
            mMotionState.uninit();
        switch(newStateId)
        {
        case OFF:
            mMotionState = new OFFState( this );
            break;
        case PHONE_MONITORING:
            mMotionState = new PhoneMonitoringState( this );
            break;
        case PHONE_IMMOBILITY_SUSPICION:
            mMotionState = new PhoneImmobilitySuspicionState( this );
            break;
        case PANIC_BUTTON_MONITORING:
            mMotionState = new PanicButtonMonitoringState( this );
            break;
        case PANIC_BUTTON_SUSPICION:
            mMotionState = new PanicButtonImmobilitySuspicionState( this );
            break;
        case IMMOBILITY:
            mMotionState = new ImmobilityState( this );
            break;
        case PHONE_DESKTOP_SUSPICION:
            mMotionState = new PhoneImmobilityOnDesktopSuspicionState( this );
            break;
        case WATCH_NOT_WORN:
            // Phone sensing and its wake lock are dropped before the not-worn state is built.
            deregisterToPhoneMovementDetection();
            mMotionState = new WatchNotWornState( this );
            break;
        // An unlisted id keeps the old state as current even though it has already been
        // uninitialized.
        default:
            break;
        }
        // Runs for every id, including the default case, so listeners are notified even when the
        // state did not change.
        endStateTransition();
    }

    public void notifyMotionStatusChanged() {
        notify(MotionHandler.MotionEvent.STATE_CHANGED, null, 0, 0);
    }

    //-----------------------------------------------------------
    private void endStateTransition()
    {
        VeldaLiaLog.d("Going to "+mMotionState.getStatusLabel());
        notifyMotionStatusChanged();
        mSOSTriggerHandler.motionStateChangedLog(mMotionState.getStatusLabel() );
    }



    @Override public void onSensorChanged( SensorEvent event )
    {
        if(!mMotionState.phoneSensorState()) {
            return;
        }

        double currentMagnitudeOfAcceleration = 0;
        double acceleration;
        long currentDateTime = new Date().getTime();

        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER ){
            // Samples are throttled by the current state's delay; with ImmobilityState's 5000 ms,
            // at most one sample is processed every five seconds.
            if (currentDateTime - mLastAccelerometerDateTime > getTimeDelay()){
                VeldaLiaLog.d("onSensorChanged - LINEAR_ACCELERATION");

                // Compute Acceleration
                mLastAccelerometerDateTime = currentDateTime;
                // Squared distance between the new reading and the reference vector.
                currentMagnitudeOfAcceleration = Math.pow((event.values[0] - mLastXAxisAccelerometer), 2);
                currentMagnitudeOfAcceleration += Math.pow((event.values[1] - mLastYAxisAccelerometer), 2);
                currentMagnitudeOfAcceleration += Math.pow((event.values[2] - mLastZAxisAccelerometer), 2);

                double gravity = Math.pow(mLastXAxisAccelerometer, 2);
                gravity += Math.pow(mLastYAxisAccelerometer, 2);
                gravity += Math.pow(mLastZAxisAccelerometer, 2);
                // Relative change sqrt(|new - ref|^2 / |ref|^2); for example ref (0,0,9.81) and
                // new (0,0.981,9.81) give sqrt(0.962 / 96.24), about 0.1, which is compared with
                // the configured limit.
                acceleration = Math.pow(currentMagnitudeOfAcceleration / gravity, 0.5);

                if (acceleration >= VeldaLiaSettingsProxy.motionDetectorLimit()) {
                    //Nous avons un mouvement
                    mLastXAxisAccelerometer = event.values[0];
                    mLastYAxisAccelerometer = event.values[1];
                    mLastZAxisAccelerometer = event.values[2];

                    mMotionState.onPhoneMotionDetected();
                } else {
                    VeldaLiaLog.d("Same Accelerometer Value");
                    boolean isDesktopModeOn = isDesktopModeActivated();

                    if(isDesktopModeOn) {
                        // Angle between the device z axis and the measured vector: flat on its
                        // back gives acos(1) = 0 degrees, upright gives 90, and face down gives
                        // 180, which % 180 turns into 0, so it also counts as flat.
                        double horizontalComponent = event.values[2];
                        double vectorNormValues = Math.pow(event.values[0], 2);
                        vectorNormValues += Math.pow(event.values[1], 2);
                        vectorNormValues += Math.pow(event.values[2], 2);
                        vectorNormValues = Math.pow(vectorNormValues, 0.5);
                        double calculated = Math.acos(horizontalComponent / vectorNormValues);
                        mLastCalculatedAngle = Math.toDegrees(calculated) % 180;
                        VeldaLiaLog.v("lastCalculatedAngle : "+mLastCalculatedAngle);
                    }

                    // When desk mode is off the angle is not recomputed, so the second argument
                    // uses the last stored angle.
                    mMotionState.onPhoneImmobility(isDesktopModeOn, mLastCalculatedAngle < MAXIMUM_AUTHORIZED_ANGLE_OF_DESK_MODE);
                }

                // Logged for every processed sample, whether it counted as motion or immobility.
                mSOSTriggerHandler.motionEventLog(mMotionState.getStatusLabel(), "PhoneAccel",event.values[0],event.values[1],event.values[2],acceleration);
            }
        }
    }

    public void onWatchNotWorn() {
        // The flag is updated before forwarding, so the state and activateMotionDetector read the
        // new value.
        offBodyStatus = true;
        mMotionState.onWatchNotWorn();
    }

    //-----------------------------------------------------------
    public void onWatchWorn() {
        offBodyStatus = false;
        mMotionState.onWatchWorn();
    }

    //-----------------------------------------------------------
    @Override public void onAccuracyChanged( Sensor sensor, int accuracy ) 
    {        
    }

    //-----------------------------------------------------------
    private boolean isDesktopModeActivated() {
        // Desk mode is considered only in phone-only mode, and the first PHONE_IMMOBILITY rule of
        // the current alert rule decides it.
        if(mMotionMode == MOTION_PHONE_ONLY_MODE) {
            List<TriggerModeRule> activatedModes = mSecurityRulesHandler.getTriggerModeRuleListFromCurrentAlertRule();
            for(TriggerModeRule rule : activatedModes) {
                if(TriggerMode.triggerModeStringToTriggerMode(rule.getKey()) == TriggerMode.PHONE_IMMOBILITY) {
                    return rule.getDesktopMode();
                }
            }
        }
        return false;//Desktop mode is either off or else
    }

    public boolean isOnDesktopWithDesktopModeActivated() {
        // Same test as the immobility check: desk mode on and the last computed angle below the limit.
        return isDesktopModeActivated() && mLastCalculatedAngle < MAXIMUM_AUTHORIZED_ANGLE_OF_DESK_MODE;
    }
    //-----------------------------------------------------------
    public boolean getOffBodyStatus() {
        return offBodyStatus;
    }
    
    //-----------------------------------------------------------
    public int getTimeSinceImmobility() {
        int timeSinceImmobilityNb = -1;
    	if (timeSinceImmobility != -1L) {
    		// Whole seconds since the stored time; a value set 90500 ms ago gives 90, and -1 stays
    		// -1 when nothing is set.
    		timeSinceImmobilityNb = (int) (System.currentTimeMillis() - timeSinceImmobility) / 1000;
    	}
    	return timeSinceImmobilityNb;
    }
    
    //-----------------------------------------------------------
    public void setTimeSinceImmobility(long time) {
    	timeSinceImmobility = time;
    }

    //-----------------------------------------------------------
    // --- IPBListener
    //-----------------------------------------------------------
    @Override public void onPBStatusChanged(String pbSnmac, PBState pbState )
    {
        // non utilisé par le motion manager
    }

    @Override public void onPBMovementDetected()
    {
        VeldaLiaLog.d("onPBMovementDetected");
        // If the current state does not use the panic button, detection is turned off and the
        // event is dropped.
        if(!mMotionState.panicButtonSensorState()) {
            deregisterToPanicButtonDetection();
            return;
        }
        mMotionState.onPanicButtonMotionDetected();

        mSOSTriggerHandler.motionEventLog(mMotionState.getStatusLabel(), "PanicButton - Movement",0,0,0,0);
    }

    @Override public void onPBImmobilityDetected()
    {
        if(!mMotionState.panicButtonSensorState()) {
            deregisterToPanicButtonDetection();
            return;
        }
        // Immobility is trusted only while the panic button reports Ready; in any other state the
        // machine goes back to panic-button monitoring.
        if(mPanicButtonHandler.getPBStatus().equals(PBState.Ready)) {
            mMotionState.onPanicButtonImmobility();
            // Logging is moved to a worker thread, which is why logPbImmobilityEvent prepares a
            // Looper.
            AsyncTask.execute(this::logPbImmobilityEvent);
        } else {
            goToState(MotionState.PANIC_BUTTON_MONITORING);
        }
    }

    public void registerToPhoneMovementDetection() {
        VeldaLiaLog.d("registerToPhoneMovementDetection");
        if( mSensorManager!=null ) {
            mSensorManager.registerListener(this, mAccelerometerSensor,
                    SensorManager.SENSOR_DELAY_NORMAL);
            PowerManager pm = (PowerManager) VeldaLiaAppContext.getContext().getSystemService(Context.POWER_SERVICE);
            // A new lock is taken only if none is held, so repeated registration does not stack
            // locks; it is acquired without a timeout and held until deregistration.
            if (pm!=null && (mWakeLock == null || !mWakeLock.isHeld())) {
                mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "VeldaLia:PhoneMonitoringStateWakeLock");
                mWakeLock.acquire();
            }
        }
    }
    public void deregisterToPhoneMovementDetection() {
        VeldaLiaLog.d("deregisterToPhoneMovementDetection");
        if( mSensorManager!=null )
        {
            mSensorManager.unregisterListener(this, mAccelerometerSensor);
            if (mWakeLock != null && mWakeLock.isHeld()) {
                mWakeLock.release();
            }
        }
    }

    public void registerToPanicButtonDetection() {
        try {
            // The handler is created once and reused; later calls only reactivate movement
            // detection.
            if (mPanicButtonHandler == null) {
                mPanicButtonHandler = new PanicButtonHandler();
                mPanicButtonHandler.registerHandler();
                mPanicButtonHandler.mapCallbackInterface(this);
            }
            mPanicButtonHandler.activateMovementDetection(this);
        } catch (Exception e) {
            //invalid bluetoothmanager
            VeldaLiaLog.e("No Bluetooth Manager found");
        }
    }
    public void deregisterToPanicButtonDetection() {
        // The handler is kept after deactivation so registerToPanicButtonDetection can reuse it.
        if(mPanicButtonHandler != null) {
            mPanicButtonHandler.deactivateMovementDetection();
        }
    }
}
