/*
 * Builds the SOS start request sent under the SOS management service. The constructor samples
 * device state once: location availability, audio-recording permission and battery level. The
 * caller then sets the SOS context id, time, trigger, geographic area, alert rule, initial
 * location, exercise flag and interaction mode through the setters. writeBuffer serialises all
 * fields in a fixed order, length() must give the sum of their sizes, and dump logs the same
 * fields.
 */
package com.veldalia.gtwinterface.messages.sos;

import com.veldalia.gtwinterface.MessageIds;
import com.veldalia.gtwinterface.attrs.AttrLocation;
import com.veldalia.gtwinterface.messages.AbsMsgReq;
import com.veldalia.locmgr.LocHandler;
import com.veldalia.sosmgr.AlertInteractionMode;
import com.veldalia.sosmgr.LocationAvailability;
import com.veldalia.sostriggermgr.TriggerMode;
import com.veldalia.utils.DeviceUtils;
import com.veldalia.utils.PermissionUtils;
import com.veldalia.utils.VeldaLiaAppContext;
import com.veldalia.utils.VeldaLiaLog;

import java.nio.ByteBuffer;
import java.util.Date;

public class MsgSOSStartReq2 extends AbsMsgReq
{
	/**
	 * Written as the first 8 bytes of the payload.
	 */
	private long					mSOSCtxId					= 0;
	/**
	 * Kept as the caller gave it: writeBuffer sends a converted copy, while dump reads the raw
	 * value as java.util.Date milliseconds.
	 */
	private long					mSOSDateTime				= 0;
	/**
	 * Raw trigger byte; it holds UNDEFINED's value until triggerMode() is called, and dump maps it
	 * back through TriggerMode.fromValue.
	 */
	private byte					mTriggerMode				= TriggerMode.UNDEFINED.getValue();
	private int						mGeographicArea				= 0;
	private int						mAlertRuleId				= 0;
    private AttrLocation            mInitialLocation            = new AttrLocation();
	/**
	 * Final, so each branch of the constructor's if/else chain must assign it exactly once; it is
	 * captured at construction and not refreshed later.
	 */
	private final byte				mLocationAvailability;
	/**
	 * 1 when record-audio permission was granted at construction, else 0;
	 * recordAudioPermissionGranted() can overwrite it.
	 */
	private byte					mRecordAudioPermissionGranted;
	private byte					mBatteryLevel;
	/**
	 * Set to 0 or 1 by exercise(); dump treats only 1 as true.
	 */
	private byte					mExercise					= 0;
	/**
	 * Defaults to FULL; its getValue() byte is the last one written.
	 */
	private AlertInteractionMode	mAlertInteractionMode		= AlertInteractionMode.FULL;
	
	public MsgSOSStartReq2()
	{
		serviceId = MessageIds.Service.SVC_SOS_MNGT;
		messageId = MessageIds.Message.MSG_SOS_START_REQ_2;

		LocHandler locHandler = new LocHandler();

		// Checks run from most to least severe, and the first match wins. With fine and background
		// permission granted, GPS off and network on, the result is PARTIALLY_DISABLED_GPS.
		if (PermissionUtils.isFineLocationPermissionGranted(VeldaLiaAppContext.getContext()) == false)
		{
			mLocationAvailability = LocationAvailability.PERMISSION_DENIED.getValue();
		}
		else if (PermissionUtils.isBackgroundLocationPermissionGranted(VeldaLiaAppContext.getContext()) == false)
		{
			mLocationAvailability = LocationAvailability.BACKGROUND_PERMISSION_DENIED.getValue();
		}
		else if (locHandler.isGpsEnabled() == false && locHandler.isNetworkEnabled() == false)
		{
			mLocationAvailability = LocationAvailability.DISABLED.getValue();
		}
		else if (locHandler.isGpsEnabled() == false)
		{
			mLocationAvailability = LocationAvailability.PARTIALLY_DISABLED_GPS.getValue();
		}
		else
		{
			mLocationAvailability = LocationAvailability.AVAILABLE.getValue();
		}

		mRecordAudioPermissionGranted = (PermissionUtils.isRecordAudioPermissionGranted(VeldaLiaAppContext.getContext()) ? (byte) 1 : (byte) 0);

		// Narrowed to one byte to match the single byte writeBuffer sends for it.
		mBatteryLevel = (byte) DeviceUtils.getBatteryLevel();
	}
	
	public void alertInteractionMode(AlertInteractionMode alertInteractionMode)
	{
		this.mAlertInteractionMode = alertInteractionMode;
	}

	public void alertRuleId(int alertRuleId)
	{
		this.mAlertRuleId = alertRuleId;
	}

	@Override
	public void dump()
	{
		Date date = new Date(mSOSDateTime);

		VeldaLiaLog.v("    MsgSOSStartReq2 :");
		VeldaLiaLog.v("    - SOS Context Id    : " + mSOSCtxId);
		VeldaLiaLog.v("    - SOS DateTime      : " + mSOSDateTime + "(" + date.toString() + ")");

		TriggerMode triggerMode = TriggerMode.fromValue(mTriggerMode);

		// Each listed trigger mode logs its name. HARDWARE_SOS_BUTTON is logged under the label
		// SOS_BUTTON_HARDWARE, and a value with no case here logs no trigger line.
		switch (triggerMode)
		{
		case UNDEFINED:
			VeldaLiaLog.v("\t   - Trigger Mode      : " + "UNDEFINED");
			break;

		case SOS_BUTTON:
			VeldaLiaLog.v("\t   - Trigger Mode      : " + "SOS_BUTTON");
			break;

		case WARNING_TIMEOUT:
			VeldaLiaLog.v("\t   - Trigger Mode      : " + "WARNING_TIMEOUT");
			break;

		case LONE_WORKERS_PROTECTION_DEVICE_SOS_BUTTON:
			VeldaLiaLog.v("\t   - Trigger Mode      : " + "LONE_WORKERS_PROTECTION_DEVICE_SOS_BUTTON");
			break;

		case WIRED_HEADSET_BUTTON:
			VeldaLiaLog.v("\t   - Trigger Mode      : " + "WIRED_HEADSET_BUTTON");
			break;

		case BLUETOOTH_HEADSET_MM_BUTTON:
			VeldaLiaLog.v("\t   - Trigger Mode      : " + "BLUETOOTH_HEADSET_MM_BUTTON");
			break;

		case SCHEDULED:
			VeldaLiaLog.v("\t   - Trigger Mode      : " + "SCHEDULED");
			break;

		case VOLUME_BUTTON:
			VeldaLiaLog.v("\t   - Trigger Mode      : " + "VOLUME_BUTTON");
			break;
		case LOCK_SCREEN:
			VeldaLiaLog.v("\t   - Trigger Mode      : " + "LOCK_SCREEN");
			break;
		case ON_OFF:
			VeldaLiaLog.v("\t   - Trigger Mode      : " + "ON_OFF");
			break;
		case TRIPLE_TAP:
			VeldaLiaLog.v("\t   - Trigger Mode      : " + "TRIPLE_TAP");
			break;

		case PANIC_BUTTON_PRESS:
			VeldaLiaLog.v("\t   - Trigger Mode      : " + "PANIC_BUTTON_PRESS");
			break;

		case PANIC_BUTTON_FALL:
			VeldaLiaLog.v("\t   - Trigger Mode      : " + "PANIC_BUTTON_FALL");
			break;

		case PANIC_BUTTON_IMMOBILITY:
			VeldaLiaLog.v("\t   - Trigger Mode      : " + "PANIC_BUTTON_IMMOBILITY");
			break;

		case LONE_WORKERS_PROTECTION_DEVICE_IMMOBILITY:
			VeldaLiaLog.v("\t   - Trigger Mode      : " + "LONE_WORKERS_PROTECTION_DEVICE_IMMOBILITY");
			break;

		case LONE_WORKERS_PROTECTION_DEVICE_VERTICALITY_LOSS:
			VeldaLiaLog.v("\t   - Trigger Mode      : " + "LONE_WORKERS_PROTECTION_DEVICE_VERTICALITY_LOSS");
			break;

		case PHONE_IMMOBILITY:
			VeldaLiaLog.v("\t   - Trigger Mode      : " + "PHONE_IMMOBILITY");
			break;

		case PHONE_AND_PANIC_BUTTON_IMMOBILITY:
			VeldaLiaLog.v("\t   - Trigger Mode      : " + "PHONE_AND_PANIC_BUTTON_IMMOBILITY");
			break;
			
		case PHONE_VERTICALITY_LOSS:
			VeldaLiaLog.v("\t   - Trigger Mode      : " + "PHONE_VERTICALITY_LOSS");
			break;

		case HARDWARE_SOS_BUTTON:
			VeldaLiaLog.v("\t   - Trigger Mode      : " + "SOS_BUTTON_HARDWARE");
			break;
			
		case WIRED_HEADSET_EAR_OFF:
			VeldaLiaLog.v("\t   - Trigger Mode      : " + "WIRED_HEADSET_EAR_OFF");
			break;

		case EXTERNAL_DEVICE:
			VeldaLiaLog.v("\t   - Trigger Mode      : " + "EXTERNAL_DEVICE");
			break;
		}

		VeldaLiaLog.v("    - Geographic Area Id  : " + mGeographicArea);
		VeldaLiaLog.v("    - Alert Rule Id : " + mAlertRuleId);

		VeldaLiaLog.v("    - Initial Location : ");

		mInitialLocation.msgDump();

		VeldaLiaLog.v("    - Battery Level : " + mBatteryLevel);
		VeldaLiaLog.v("    - Location Availability : " + LocationAvailability.getFromValue(mLocationAvailability).toString());
		VeldaLiaLog.v("    - Record Audio Permission Granted : " + mRecordAudioPermissionGranted);
		VeldaLiaLog.v("    - Exercise : " + (mExercise == 1));
		VeldaLiaLog.v("    - Alert Interaction Mode : " + mAlertInteractionMode);
	}

	public void exercise(boolean a_exercise)
	{
		mExercise = (byte) (a_exercise ? 1 : 0);
	}
	
	public void geographicArea(int geographicArea)
	{
		this.mGeographicArea = geographicArea;
	}

	public int getGeographicAreaId()
	{
		return this.mGeographicArea;
	}

	/**
	 * Returns the held object itself, so changes made through it reach length() and writeBuffer.
	 */
	public AttrLocation getInitialLocation()
	{
		return this.mInitialLocation;
	}

	/**
	 * Replaces the location object; length() and writeBuffer both read from whichever one is set
	 * last.
	 */
	public void initialLocation(AttrLocation initialLocation)
	{
		this.mInitialLocation = initialLocation;
	}

	@Override
	public int length()
	{
		// Sizes follow writeBuffer: two longs (16), the trigger byte (1), two ints (8), the
		// location's own length, then five single bytes. Those bytes are battery, availability,
		// audio, exercise and interaction mode. A 20-byte location gives 16+1+8+20+5 = 50.
		return 8 + 8 + 1 + 4 + 4 + mInitialLocation.length() + 1 + 1 + 1 + 1 + 1;
	}

	/**
	 * Overrides the 0/1 value computed in the constructor; the byte is written as given.
	 */
	public void recordAudioPermissionGranted(byte recordAudioPermissionGranted)
	{
		this.mRecordAudioPermissionGranted = recordAudioPermissionGranted;
	}

	public void sosCtxId(long sosCtxId)
	{
		this.mSOSCtxId = sosCtxId;
	}

	public void sosDateTime(long sosDateTime)
	{
		this.mSOSDateTime = sosDateTime;
	}

	public void triggerMode(byte triggerMode)
	{
		this.mTriggerMode = triggerMode;
	}

	@Override
	public void writeBuffer(ByteBuffer buffer)
	{
		// The order here is the wire layout; any change must be mirrored in length().
		buffer.putLong(mSOSCtxId);
		// Only the outgoing value is converted; mSOSDateTime keeps the caller's time for dump.
		buffer.putLong(VeldaLiaAppContext.convertTimeFromLinuxToWindows(mSOSDateTime));

		buffer.put(mTriggerMode);

		buffer.putInt(mGeographicArea);
		buffer.putInt(mAlertRuleId);

		mInitialLocation.writeBuffer(buffer);

		buffer.put(mBatteryLevel);
		buffer.put(mLocationAvailability);
		buffer.put(mRecordAudioPermissionGranted);
		buffer.put(mExercise);

		buffer.put(mAlertInteractionMode.getValue());
	}

}
