/*
 * Lists the states the motion-detection state machine can be in and report.
 */
package com.veldalia.sostriggermgr.motiondetection;

public enum MotionState {

	OFF,
	
	PHONE_MONITORING,
	PHONE_IMMOBILITY_SUSPICION,
	
	PANIC_BUTTON_MONITORING,
	PANIC_BUTTON_SUSPICION,		
	
	IMMOBILITY,
	PHONE_DESKTOP_SUSPICION,
	
	WATCH_NOT_WORN
}
