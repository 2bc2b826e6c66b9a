/*
 * Base for every motion state: each instance registers its own SOSTriggerHandler and maps itself
 * as that handler's callback, so a state receives trigger callbacks from its construction until
 * uninit deregisters it. Every transition handler here only logs an "undefined transition" error,
 * so a subclass overrides just the events it accepts and ignores the rest. Other defaults are a
 * null status, both sensor flags off, a 10000 ms sampling delay and no countdown, and a subclass
 * overrides whichever of these it needs.
 */
package com.veldalia.sostriggermgr.motiondetection;

import com.veldalia.sostriggermgr.ISOSTriggerListener;
import com.veldalia.sostriggermgr.SOSTriggerEventLog;
import com.veldalia.sostriggermgr.SOSTriggerHandler;
import com.veldalia.sostriggermgr.TriggerMode;
import com.veldalia.utils.VeldaLiaLog;

public abstract class MotionBaseState implements ISOSTriggerListener
{
    protected static final String LOGTAG = "MotionBaseState";
    protected MotionManager mMotionManager = null;
    /**
     * Each state instance has its own handler, so every goToState creates a new one; uninit is
     * what releases it.
     */
    protected SOSTriggerHandler mSOSTriggerHandler = new SOSTriggerHandler();

    //-----------------------------------------------------------
    public MotionBaseState( MotionManager motionManager )
    {
        mMotionManager = motionManager;
        // Registered during construction, so subclass constructors such as ImmobilityState's can
        // already call alerts on it.
        mSOSTriggerHandler.registerHandler();
        mSOSTriggerHandler.mapCallbackInterface(this);
    }

    //-----------------------------------------------------------
    public MotionState getStatus()
    {
        return null;
    }

    //-----------------------------------------------------------
    public String getStatusLabel()
    {
        return LOGTAG;
    }

    //-----------------------------------------------------------
    public void onWatchNotWorn()
    {
        // Every handler below follows this pattern: the event is logged as an error and the state
        // does not change.
        VeldaLiaLog.e( LOGTAG+" Status - "+getStatusLabel()+" [onWatchNotWorn] - error : undefined transition" );
    }

    //-----------------------------------------------------------
    public void onWatchWorn()
    {
        VeldaLiaLog.e( LOGTAG+" Status - "+getStatusLabel()+" [onWatchWorn] - error : undefined transition" );
    }

    //-----------------------------------------------------------
    public void onStopSleeping() {
        VeldaLiaLog.e( LOGTAG+" Status - "+getStatusLabel()+" [onStopSleeping] - error : undefined transition" );
    }

    //-----------------------------------------------------------
    @Override
    public void onTriggerModesUpdate() {
    	// A trigger-mode update is routed to setStateDuringTime, which does nothing here and is
    	// meant to be overridden.
    	setStateDuringTime();
    }
    
    //-----------------------------------------------------------
    @Override
    public void onEventLog(SOSTriggerEventLog eventLog) {
    }

    //-----------------------------------------------------------
    @Override
    public void onTriggerModeEnabledOrDisabled(TriggerMode triggerMode) {
    }
    
    //-----------------------------------------------------------
    public void onPhoneMotionDetected()
    {
        VeldaLiaLog.e( LOGTAG+" Status - "+getStatusLabel()+" [onPhoneMotionDetected] - error : undefined transition" );
    }

    //-----------------------------------------------------------
    public void onPanicButtonMotionDetected()
    {
        VeldaLiaLog.e( LOGTAG+" Status - "+getStatusLabel()+" [onPanicButtonMotionDetected] - error : undefined transition" );
    }

    //-----------------------------------------------------------
    public void onPanicButtonImmobility()
    {
        VeldaLiaLog.e( LOGTAG+" Status - "+getStatusLabel()+" [onPanicButtonImmobility] - error : undefined transition" );
    }


    //-----------------------------------------------------------
    public void onPhoneImmobility(boolean isDesktopModeOn, boolean isOnDesktop)
    {
        VeldaLiaLog.e( LOGTAG+" Status - "+getStatusLabel()+" [onPhoneImmobility] - error : undefined transition" );
    }
    //-----------------------------------------------------------
    public void onMotionActivated()
    {
        VeldaLiaLog.e( LOGTAG+" Status - "+getStatusLabel()+" [onMotionActivated] - error : undefined transition" );
    }

    //-----------------------------------------------------------
    public void onMotionDeactivated()
    {
        VeldaLiaLog.e( LOGTAG+" Status - "+getStatusLabel()+" [onMotionDeactivated] - error : undefined transition" );
    }
    
    //-----------------------------------------------------------
    public int getSecondsBeforeNextState()
    {
    	// 0 means this state has no countdown to a next state.
    	return 0;
    }
    
    //-----------------------------------------------------------
    public int getTimeDelay()
    {
    	// Minimum gap in milliseconds between accelerometer samples processed by
    	// MotionManager.onSensorChanged while this state is current.
    	return 10000;
    }
    
    /**
     * While this returns false, MotionManager drops phone accelerometer samples before doing any
     * calculation.
     */
    public boolean phoneSensorState() {
		return false;
	};
	
	/**
	 * While this returns false, MotionManager drops panic-button callbacks and turns off
	 * panic-button movement detection.
	 */
	public boolean panicButtonSensorState() {
		return false;
	};
	
    /**
     * A subclass that registers more handlers must release them here too, as ImmobilityState does
     * for its SOS handler and panic-button detection.
     */
    public void uninit()
    {
        mSOSTriggerHandler.deregisterHandler();
    }
    
    public void setStateDuringTime() {  
    };

} // class MotionBaseState
