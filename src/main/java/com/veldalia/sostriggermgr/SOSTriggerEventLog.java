/*
 * Holds one trigger-event record: a numeric event type, an epoch-millisecond time and a text line.
 * logColor maps the type to a display color (red for one group of types, black for another, light
 * gray for undefined or unlisted codes), and toString renders "HH:MM.SS    text" in the device's
 * default time zone. The type/text constructor stamps the current time, while the no-argument
 * constructor leaves the timestamp at 0, which toString reports as "Error".
 */
package com.veldalia.sostriggermgr;

import android.graphics.Color;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class SOSTriggerEventLog {

    /**
     * Event type codes 0 to 36, each distinct; a new code must also be placed in a logColor group,
     * or it falls to the light-gray default.
     */
    public static final byte EVTTYPE_UNDEFINED =               0;
    public static final byte EVTTYPE_SCREEN_OFF =              1;
    public static final byte EVTTYPE_SCREEN_ON =               2;
    public static final byte EVTTYPE_WHEADSET_PLUGGEDIN =      3;
    public static final byte EVTTYPE_WHEADSET_PLUGGEDOUT =     4;
    public static final byte EVTTYPE_WHEADSET_CALL =           5;
    public static final byte EVTTYPE_MM_PLAYBUTTON =           6;
    public static final byte EVTTYPE_MM_NEXTBUTTON =           7;
    public static final byte EVTTYPE_MM_PREVBUTTON =           8;
    public static final byte EVTTYPE_TAP =                     9;
    public static final byte EVTTYPE_3TAPS =                    10;
    public static final byte EVTTYPE_CODA_SIMPLECLICK =         11;
    public static final byte EVTTYPE_CODA_DOUBLECLICK =         12;
    public static final byte EVTTYPE_CODA_TRIPLECLICK =         13;
    public static final byte EVTTYPE_CODA_LONGPRESS =           14;
    public static final byte EVTTYPE_CODA_USERDEFINEDACTION =   15;
    public static final byte EVTTYPE_4Power =               16;

    public static final byte EVTTYPE_Panic_Button =                 17;
    public static final byte EVTTYPE_Panic_Button_SOS =                 18;
    public static final byte EVTTYPE_PANIC_BUTTON_PRESS =           19;
    public static final byte EVTTYPE_PANIC_BUTTON_RELEASE =         20; 
    public static final byte EVTTYPE_PANIC_BUTTON_FALL =         21;
    public static final byte EVTTYPE_PANIC_BUTTON_IMMOBILITY =     22;
    public static final byte EVTTYPE_PANIC_BUTTON_HIGH_G =   23;
    public static final byte EVTTYPE_PANIC_BUTTON_UNKNOWN =   24;
    public static final byte EVTTYPE_Immobility_Detection =   25;
    public static final byte EVTTYPE_Immobility_STATE_CHANGE =   26;
    public static final byte EVTTYPE_Immobility_STATE_ALERT =   27;
    public static final byte EVTTYPE_VERTICALITY_LOSS_MONITORING =   28;
    public static final byte EVTTYPE_VERTICALITY_LOSS_SUSPICION =   29;
    public static final byte EVTTYPE_VERTICALITY_LOSS_STATE_CHANGE =   30;
    public static final byte EVTTYPE_SOS_NOTIFICATION_BUTTON =   31;
    public static final byte EVTTYPE_SOS_HARDWARE_BUTTON_ALERT =   32;
    public static final byte EVTTYPE_FUNCTION_KEY_CROSSCALL_PRESSED =   33;
    public static final byte EVTTYPE_3_FUNCTION_KEY_CROSSCALL_PRESSED =   34;
    public static final byte EVTTYPE_PARADE_FALL =   35;
    public static final byte EVTTYPE_SOS_HARDWARE_BUTTON_PRESSED =   36;


    /**
     * Milliseconds since the epoch; 0 means never stamped, and toString then returns "Error"
     * instead of a time.
     */
    public long   mTimestamp = 0;
    public byte   mEventType = EVTTYPE_UNDEFINED;
    /**
     * Text printed after the time; an empty string also makes toString return "Error".
     */
    public String mLog;

    /**
     * Codes listed in neither group, for example 22, 23, 28, 29 and 35, reach the default branch
     * and come out light gray, the same as EVTTYPE_UNDEFINED.
     */
    public int logColor()
    {
        switch(mEventType)
        {
        case EVTTYPE_UNDEFINED:             return Color.LTGRAY;

        case EVTTYPE_WHEADSET_PLUGGEDOUT:
        case EVTTYPE_WHEADSET_CALL:
        case EVTTYPE_MM_PLAYBUTTON:
        case EVTTYPE_MM_NEXTBUTTON:
        case EVTTYPE_MM_PREVBUTTON:
        case EVTTYPE_3TAPS:
        case EVTTYPE_CODA_DOUBLECLICK:
        case EVTTYPE_CODA_USERDEFINEDACTION:
        case EVTTYPE_4Power:
        case EVTTYPE_Panic_Button_SOS:
        case EVTTYPE_Immobility_STATE_CHANGE:
        case EVTTYPE_Immobility_STATE_ALERT:
        case EVTTYPE_VERTICALITY_LOSS_STATE_CHANGE:
        case EVTTYPE_SOS_NOTIFICATION_BUTTON:
        case EVTTYPE_SOS_HARDWARE_BUTTON_ALERT:
        case EVTTYPE_3_FUNCTION_KEY_CROSSCALL_PRESSED:
        	return Color.RED;

        case EVTTYPE_SCREEN_OFF:
        case EVTTYPE_SCREEN_ON:
        case EVTTYPE_WHEADSET_PLUGGEDIN:
        case EVTTYPE_TAP:
        case EVTTYPE_CODA_SIMPLECLICK:
        case EVTTYPE_CODA_TRIPLECLICK:
        case EVTTYPE_CODA_LONGPRESS:
        case EVTTYPE_Panic_Button:
        case EVTTYPE_PANIC_BUTTON_PRESS:
        case EVTTYPE_PANIC_BUTTON_RELEASE:
        case EVTTYPE_PANIC_BUTTON_FALL:
        case EVTTYPE_PANIC_BUTTON_UNKNOWN:
        case EVTTYPE_Immobility_Detection:
        case EVTTYPE_FUNCTION_KEY_CROSSCALL_PRESSED:
        case EVTTYPE_SOS_HARDWARE_BUTTON_PRESSED:

        	return Color.BLACK;

        default:                            return Color.LTGRAY;
        }
    }

    // -----------------------------------------------------------
	public SOSTriggerEventLog() {
        super();

        mTimestamp = 0;
        mEventType = EVTTYPE_UNDEFINED;
    }

    // -----------------------------------------------------------
    public SOSTriggerEventLog(SOSTriggerEventLog evt) {
        super();
        // With a null source the new record keeps its defaults: timestamp 0, undefined type and no
        // text.
        if (evt == null)
            return;
        mTimestamp = evt.mTimestamp;
        mEventType = evt.mEventType;
        mLog = evt.mLog;
    }

    // -----------------------------------------------------------
	public SOSTriggerEventLog( byte type, String log )
	{
		// Stamped with the wall-clock time at construction, not with the time the event itself
		// happened.
		mTimestamp = new Date().getTime();
        mEventType = type;
        mLog = log;
	}


    // -----------------------------------------------------------
    public String toString()
    {
        if (mTimestamp == 0)
                return "Error";

        if ( mLog.length()==0 ){
            return "Error";
        }

        // GregorianCalendar uses the default time zone, so the printed hour follows the device
        // setting, not UTC.
        Calendar calendar = new GregorianCalendar();
        calendar.setTimeInMillis(mTimestamp);

        // Hour is 0 to 23, and minutes and seconds are joined by a dot; an event at 14:05:09 with
        // text "Tap" gives "14:05.09    Tap".
        String strLog = String.format("%02d:%02d.%02d    %s",
        										calendar.get(Calendar.HOUR_OF_DAY),
                                                calendar.get(Calendar.MINUTE),
                                                calendar.get(Calendar.SECOND),
                                                mLog);

        return strLog;
    }

} // class SOSTriggerEventLog
