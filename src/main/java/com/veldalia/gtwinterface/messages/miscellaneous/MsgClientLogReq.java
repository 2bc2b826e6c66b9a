package com.veldalia.gtwinterface.messages.miscellaneous;

import logtext.LogTextBuilder;

import app.serialization.AppendHelper;

import logging.DumpLogger;

import com.veldalia.gtwinterface.MessageIds;
import com.veldalia.gtwinterface.attrs.AttrString;
import com.veldalia.gtwinterface.messages.AbsMsgReq;
import com.veldalia.settings.AppConfiguration;
import com.veldalia.settings.VeldaLiaSettingsProxy;
import com.veldalia.utils.VeldaLiaAppContext;
import com.veldalia.utils.VeldaLiaLog;

import java.nio.ByteBuffer;
import java.util.Date;

/**
 * The Application sends this MsgClientLogReq to the GTW to send an event to log. 
 */
public class MsgClientLogReq extends AbsMsgReq {

	/** The identifier assigned by the sender to a log submission request */
	private int		 mLocalId		= 0;	                                       // UInt32
	/** Date and time, in Linux time, set when the message is written */
	private long	 mDateTime		= 0;	                               
	/** VeldaLia application platform */
	private byte	 mPlatform		= 0;
	
	/** Platform version */
	private AttrString mPlatformVersion	= null;
	/** Manufacturer name and model */
	private AttrString mManufacturer	= null;
	
	/** VeldaLia application version */
	private int		 mVeldaLiaVersion	= 0;
	
	/** 
	 * the application model
	 */
	private int		 mAppModel	= 0;
	
	/** 
	 * Event description or code
	 */
	private AttrString mTag1		= null;
	
	/** 
	 * Additional event description (empty by default)
	 */
	private AttrString mTag2		= null;
	
	/** 
	 * Additional event description(empty by default)
	 */
	private AttrString mTag3		= null;

	/** log body or content */
	private AttrString mLog	= null;
	
	/** 
	 * the primary community Id of the user sending this request
	 */
	private int mCommunityId = 0;
	
	/**
	 * The constructor
	 */
	public MsgClientLogReq() {
		
		super();
		
		// Device strings are captured once at construction and are not refreshed if the message
		// object is kept and sent later.
		mPlatformVersion	= new AttrString(android.os.Build.VERSION.RELEASE);
		mManufacturer		= new AttrString(android.os.Build.MANUFACTURER + " " + android.os.Build.MODEL);
		
		// Empty attributes are the defaults, so length() and writeBuffer() never meet a null tag
		// or log when the setters are not called.
		mTag1	= new AttrString();
		mTag2	= new AttrString();
		mTag3	= new AttrString();
		mLog	= new AttrString();
		
		// The app model and primary community are read from settings here only; later settings
		// changes do not reach this instance.
		mAppModel		= VeldaLiaSettingsProxy.appModel().getValue();
		mCommunityId	= VeldaLiaSettingsProxy.primaryCommunityId();
		
		serviceId	= MessageIds.Service.SVC_MISCELLANEOUS;
		messageId	= MessageIds.Message.MSG_CLIENT_LOG_REQ;
		
		mVeldaLiaVersion    = AppConfiguration.getVersionCode();
	}
	
	@Override
	public void dump() {

		// mDateTime is set only in writeBuffer, so a dump taken before the first write shows 0 and
		// later dumps show the last write time. The platform line prints a fixed name, while
		// writeBuffer sends the mPlatform byte.
		VeldaLiaLog.v(AppendHelper.append(LogTextBuilder.begin("Message MSG_CLIENT_LOG_REQ :", "- Local Id: "),
				mLocalId, "- DateTime: ").append(mDateTime).toString()); 
		VeldaLiaLog.v("- Platform: " + "Android");
		VeldaLiaLog.v("- Platform Version: " + mPlatformVersion.string());
		VeldaLiaLog.v("- Manufacturer: " + mManufacturer.string());
		VeldaLiaLog.v(AppendHelper.append(AppendHelper.append(new StringBuilder("- VeldaLia Version: "), mVeldaLiaVersion,
				"- Application Model: "), mAppModel, "- Tag 1: ").append(mTag1.string()).toString());
		VeldaLiaLog.v("- Tag 2: " + mTag2.string());
		VeldaLiaLog.v("- Tag 3: " + mTag3.string());
		VeldaLiaLog.v("- Log: " + mLog.string());
		DumpLogger.log(new StringBuilder("- Community id: "), mCommunityId);
	}

	/**
	 * Must mirror writeBuffer field for field. Fixed part: 4 local id + 8 date time + 1 platform +
	 * 4 version + 4 app model + 4 community = 25 bytes, plus the six string attribute lengths.
	 */
	@Override
	public int length() {
		return 	4	+ 8
				+(byte)1
				+mPlatformVersion.length()
				+mManufacturer.length()
				+4
				+4
				+mTag1.length()
				+mTag2.length()
				+mTag3.length()
				+mLog.length()
				+4	
				;
	}
	
	/**
	 * @param localId the mLocalId to set
	 */
	public void localId(int localId) {
		mLocalId = localId;
	}
	
	/**
	 * Sets a String
	 * @param string String
	 */
	public void log(String string) {
		mLog = new AttrString(string);
	}
	
	/**
	 * Sets a String
	 * @param string String
	 */
	public void tag1(String string) {
		mTag1 = new AttrString(string);
	}
	
	/**
	 * Sets a String
	 * @param string String
	 */
	public void tag2(String string) {
		mTag2 = new AttrString(string);
	}
	
	/**
	 * Sets a String
	 * @param string String
	 */
	public void tag3(String string) {
		mTag3 = new AttrString(string);
	}
	
	@Override
	public void writeBuffer(ByteBuffer buffer) {
		// The timestamp is taken at every write, so writing the same message twice sends two
		// different times.
		mDateTime = new Date().getTime();
		
		// Field order is the wire layout and must match length().
		buffer.putInt(mLocalId);
		// Date.getTime() gives milliseconds since the Unix epoch; the value sent is the converted
		// one, not mDateTime itself.
		buffer.putLong(VeldaLiaAppContext.convertTimeFromLinuxToWindows(mDateTime));
		buffer.put(mPlatform);
		mPlatformVersion.writeBuffer(buffer);
		mManufacturer.writeBuffer(buffer);
		buffer.putInt(mVeldaLiaVersion);
		buffer.putInt(mAppModel);
		mTag1.writeBuffer(buffer);
		mTag2.writeBuffer(buffer);
		mTag3.writeBuffer(buffer);
		mLog.writeBuffer(buffer);
		buffer.putInt(mCommunityId);
		
	}
	

}
