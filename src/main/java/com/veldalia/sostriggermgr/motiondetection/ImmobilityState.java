/*
 * Motion state used for IMMOBILITY: its constructor registers its own SOS handler, raises the
 * start alert for the current motion mode and, in modes that include the panic button, turns on
 * panic-button movement detection. Motion from the phone or the panic button moves to the matching
 * monitoring state, but only while no SOS is active; deactivation always goes to OFF. While an SOS
 * is active it sends a marker frame with event 5 on immobility and event 6 on the next phone
 * motion, and a flag keeps the two alternating.
 */
package com.veldalia.sostriggermgr.motiondetection;

import com.veldalia.gtwinterface.attrs.AttrMarker;
import com.veldalia.sosmgr.SOSHandler;
import com.veldalia.utils.VeldaLiaLog;

import java.util.Date;

public class ImmobilityState extends MotionBaseState
{
	/**
	 * Owned by this state: registered in the constructor and deregistered in uninit.
	 */
	private final SOSHandler 	mSOSHandler = new SOSHandler();
	/**
	 * True between an immobility marker and the following motion marker, so each motion marker
	 * answers exactly one immobility marker.
	 */
	private boolean mIsImmobilityMarkerSent = false;

    public ImmobilityState( MotionManager motionManager )
    {
    	super(motionManager);
    	mSOSHandler.registerHandler();
    	mSOSTriggerHandler.motionStartAlert(mMotionManager.motionMode());
        final int motionMode = mMotionManager.motionMode();
        if (motionMode == MotionManager.MOTION_PHONE_AND_PB_MODE
                || motionMode == MotionManager.MOTION_PB_ONLY_MODE) {
            mMotionManager.registerToPanicButtonDetection();
        }
        sendImmobilityMarker();
    }
 
    @Override public MotionState getStatus()
    {
        return MotionState.IMMOBILITY;
    }

    @Override public String getStatusLabel()
    {
        return "IMMO";
    }

    @Override public void onPanicButtonMotionDetected()
    {
        VeldaLiaLog.i( "State Machine - MotionBaseState Status - "+getStatusLabel()+" onPanicButtonMotionDetected");
        if (mSOSHandler.isSOSActive() )
		{
			return;
		}
        // goToState calls uninit on the current state again before replacing it, so uninit runs
        // twice on this path and must tolerate repeated calls.
        uninit();
        mMotionManager.goToState( MotionState.PANIC_BUTTON_MONITORING );
    }

    @Override public void onPhoneMotionDetected()
    {
        VeldaLiaLog.i( "State Machine - MotionBaseState Status - "+getStatusLabel()+" onPhoneMotionDetected");

        // Runs before the SOS check so the pairing flag is cleared on every phone motion, even
        // when the state stays put.
        sendMotionMarker();

        if (mSOSHandler.isSOSActive() )
		{
			return;
		}
        uninit();
        mMotionManager.goToState( MotionState.PHONE_MONITORING );
    }

    @Override public void onMotionDeactivated()
    {
        VeldaLiaLog.i( "State Machine - MotionBaseState Status - "+getStatusLabel()+" onMotionDeactivated");
        uninit();
        mMotionManager.goToState( MotionState.OFF );
    }

    @Override public int getTimeDelay()
    {
		// 5000 ms, half the 10000 ms base default; MotionManager skips accelerometer samples that
		// arrive closer together than this.
		int iTimeDelayState5 = 5000;
		return iTimeDelayState5;
    }

    @Override
    public void onPhoneImmobility(boolean isDesktopModeOn, boolean isOnDesktop) {
    	sendImmobilityMarker();
    }

    @Override public void uninit()
    {
        mSOSTriggerHandler.deregisterHandler();
        mSOSHandler.deregisterHandler();
        mMotionManager.deregisterToPanicButtonDetection();
    }
    
    @Override
	public boolean panicButtonSensorState() {
		int motionMode = mMotionManager.motionMode();
		
		return ( motionMode == MotionManager.MOTION_PHONE_AND_PB_MODE || motionMode == MotionManager.MOTION_PB_ONLY_MODE );
	}

   @Override
	public boolean phoneSensorState() {
		int motionMode = mMotionManager.motionMode();
		
		return ( motionMode == MotionManager.MOTION_PHONE_AND_PB_MODE || motionMode == MotionManager.MOTION_PHONE_ONLY_MODE );
	}
    
	private void sendImmobilityMarker() {
		// No marker without an active SOS, and at most one until a motion marker clears the flag;
		// a second immobility report in a row sends nothing.
		if (mIsImmobilityMarkerSent || !mSOSHandler.isSOSActive())
			return;
		sendMarker((byte) 1, 5);
		mIsImmobilityMarkerSent = true;
	}

	private void sendMarker(byte userAction, int event)
	{
		if( !mSOSHandler.isSOSActive() )
			return;

		// userAction becomes the marker type and event the event type (5 for immobility, 6 for
		// motion), stamped with the current time.
		AttrMarker marker = new AttrMarker();
		marker.type( userAction );
		marker.eventType( event );
		marker.dateTime( new Date().getTime() );

		mSOSHandler.getSOSContext().sendMarkerFrame( marker );
	}
	
	private void sendMotionMarker() {
		if (!mIsImmobilityMarkerSent)
			return;
		sendMarker((byte) 1, 6);
		// The flag is cleared even when sendMarker sent nothing because the SOS had ended.
		mIsImmobilityMarkerSent = false;
	}
}
