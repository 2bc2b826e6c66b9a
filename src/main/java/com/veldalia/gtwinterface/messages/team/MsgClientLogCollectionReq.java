/*
 * Builds a client request that carries a log text to be delivered to a destination email, along
 * with device and application details. The constructor fills in the timestamp, the platform code,
 * the OS release, the manufacturer and model, and the app version code and name read from the
 * package manager. Callers then set the email with destinationEmail and the text with log before
 * the message is serialized. writeBuffer emits the email, an 8-byte time, a 1-byte platform, the
 * two device strings, a 4-byte version code, the version name and the log, in that order. length()
 * must add up exactly those same parts.
 */
package com.veldalia.gtwinterface.messages.team;

import logtext.LogTextBuilder;

import app.serialization.AppendHelper;
import app.serialization.ByteArraySerializer;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.veldalia.gtwinterface.MessageIds;
import com.veldalia.gtwinterface.attrs.AttrString;
import com.veldalia.gtwinterface.attrs.AttrWString;
import com.veldalia.gtwinterface.messages.AbsMsgReq;
import com.veldalia.utils.VeldaLiaAppContext;
import com.veldalia.utils.VeldaLiaLog;

import java.nio.ByteBuffer;
import java.util.Date;

public class MsgClientLogCollectionReq extends AbsMsgReq { 
	private AttrWString mDestinationEmail;		// Email address where to send the logs

	private long mDateTime;			// Date when the log is sent from client
	
	private byte mPlatform;	// OS, 0 = Android
	private AttrString mPlatformVersion;// OS version
	private AttrString mManufacturer; 	// Phone manufacturer and model

	private int mAppVersionCode;	// Application version code
	private AttrString mAppVersionName;	// Application version name

	private AttrString mLog;		// Log text
	
	public MsgClientLogCollectionReq() {
		mDestinationEmail = new AttrWString();

		// The timestamp is taken when the message is built, not when it is sent, as epoch
		// milliseconds; writeBuffer converts it before writing.
		mDateTime = new Date().getTime();

		mPlatform = 0;

		mPlatformVersion = new AttrString(Build.VERSION.RELEASE);
		mManufacturer = new AttrString(Build.MANUFACTURER + " " + Build.MODEL);

		mAppVersionCode = 0;
		mAppVersionName = new AttrString();
		
		mLog = new AttrString();

		serviceId = MessageIds.Service.SVC_TEAM_MNGT;
		messageId = MessageIds.Message.MSG_CLIENT_LOG_COLLECTION_REQ;
		
		PackageInfo packageInfo = null;
		// If the package lookup throws NameNotFoundException, the version code stays 0 and the
		// version name stays the empty AttrString set above, and only the exception text is
		// logged.
		try {
			packageInfo = VeldaLiaAppContext.getContext().getPackageManager()
					.getPackageInfo(
							VeldaLiaAppContext.getContext().getPackageName(), 0);
			mAppVersionCode = packageInfo.versionCode;
			mAppVersionName = new AttrString(packageInfo.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			VeldaLiaLog.e(e.toString());
		}
	}

	public void destinationEmail(String email) {
		mDestinationEmail = new AttrWString(email);
	}

	@Override
	public void dump() {
		StringBuilder builder = LogTextBuilder.logAndStart("Message MSG_CLIENT_LOG_COLLECTION_REQ :",
						"- Destination Email : ");
		VeldaLiaLog.v(ByteArraySerializer.appendAttr(mDestinationEmail, builder, "- DateTime          : ")
				.append(mDateTime).toString());

		// The platform line is fixed text and is printed whatever value mPlatform holds.
		VeldaLiaLog.v("- Platform          : Android");
		VeldaLiaLog.v("- Platform Version  : " + mPlatformVersion.string());
		VeldaLiaLog.v("- Manufacturer      : " + mManufacturer.string());

		VeldaLiaLog.v(AppendHelper.appendInt(new StringBuilder("- App Version Code  : "), mAppVersionCode,
				"- App Version Name  : ").append(mAppVersionName.string()).toString());
		VeldaLiaLog.v("- Log               : " + mLog.string());
	}

	@Override
	public int length() {
		// 9 bytes is the 8-byte long written by putLong plus the single platform byte; every other
		// term below must follow writeBuffer field for field.
		int l = 9; // date time and platform
		l += mDestinationEmail.length(); 

		l += mPlatformVersion.length();
		
		l += mManufacturer.length();
		
		// The int written by putInt for the version code takes 4 bytes.
		l += 4; // app version code
		l += mAppVersionName.length();
		
		l += mLog.length();
		
		return l;
	}
	
	public void log(String log){
		mLog=new AttrString(log);
	}

	@Override
	public String toString() {
		return new StringBuilder("Message MSG_CLIENT_LOG_COLLECTION_REQ : \n- Destination Email : ")
				.append(mDestinationEmail.string())
				.append("\n- DateTime          : ").append(mDateTime)
				.append("\n- Platform          : Android ")
				.append("\n- Platform Version  : ")
				.append(mPlatformVersion.string())
				.append("\n- Manufacturer      : ")
				.append(mManufacturer.string())
				.append("\n- App Version Code  : ")
				.append(mAppVersionCode)
				.append("\n- App Version Name  : ")
				.append(mAppVersionName.string())
				.append("\n- Log               : \n ")
				.append(mLog.string())
						.append("\n").toString();
	}

	@Override
	public void writeBuffer(ByteBuffer buffer) {
		// The order of writes here defines the wire layout, and length() relies on it.
		mDestinationEmail.writeBuffer(buffer);
		
		// The wire carries the value returned by convertTimeFromLinuxToWindows, not mDateTime
		// itself, while dump and toString show the raw milliseconds.
		long gpstime=VeldaLiaAppContext.convertTimeFromLinuxToWindows(mDateTime);
		buffer.putLong(gpstime);
		
		buffer.put(mPlatform);
		mPlatformVersion.writeBuffer(buffer);
		mManufacturer.writeBuffer(buffer);
		
		buffer.putInt(mAppVersionCode);
		mAppVersionName.writeBuffer(buffer);
		
		mLog.writeBuffer(buffer);
	}

}
