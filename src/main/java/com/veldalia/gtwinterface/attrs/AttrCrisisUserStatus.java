/*
 * Records a user's role and the received, read and unconcerned timestamps for a crisis, and
 * derives an acknowledgement status from them. Wire order is role byte, user id, then the three
 * timestamps, each converted between wire and in-memory form by VeldaLiaAppContext. status() picks
 * the most advanced state and statusDateTime() returns its matching time.
 */
package com.veldalia.gtwinterface.attrs;

import com.veldalia.gtwinterface.enums.AckStatus;
import com.veldalia.gtwinterface.enums.CrisisGroupRole;
import com.veldalia.utils.VeldaLiaAppContext;
import com.veldalia.utils.VeldaLiaLog;

import java.nio.ByteBuffer;

public class AttrCrisisUserStatus extends Attr {
	
	/**
	 * Raw role byte; crisisGroupRole maps it through CrisisGroupRole.fromValue.
	 */
	private byte mRole = 0;
	private AttrObjectId mUserId = new AttrObjectId();
	/**
	 * Zero means the event has not happened; status() relies on this for all three timestamps.
	 */
	private long mReceivedDateTime = 0;
	private long mReadDateTime = 0;
	private long mUnconcernedDateTime = 0;
	
	public AttrCrisisUserStatus() {
		super();
	}
	
	public CrisisGroupRole crisisGroupRole() {
		return CrisisGroupRole.fromValue(mRole);
	}
	
	public String dumpLine() {
		return "user: " + userId().objectDbId() + " role: " + crisisGroupRole() + " received: " + mReceivedDateTime + 
				"; read: "+ mReadDateTime + "; unconcerned: " + mUnconcernedDateTime;
	}
	
	@Override
	public int length() {
		// role byte + three date times
		return (1 + 8*3 + mUserId.length());
	}
	
	@Override
	public void msgDump() {
		VeldaLiaLog.v("    - Crisis User Status : ");
		VeldaLiaLog.v("    - Role                  : " + crisisGroupRole());
		VeldaLiaLog.v("    - User                  : " + mUserId.dumpLine());
		VeldaLiaLog.v("    - Received Date Time    : " + mReceivedDateTime);
		VeldaLiaLog.v("    - Read Date Time        : " + mReadDateTime);
		VeldaLiaLog.v("    - Unconcerned Date Time : " + mUnconcernedDateTime);
	}
	
	@Override
	public void readBuffer(ByteBuffer buffer) {
		mRole = buffer.get();
		mUserId.readBuffer(buffer);
		mReceivedDateTime = VeldaLiaAppContext.convertTimeFromWindowsToLinux(buffer.getLong());
		mReadDateTime = VeldaLiaAppContext.convertTimeFromWindowsToLinux(buffer.getLong());
		mUnconcernedDateTime = VeldaLiaAppContext.convertTimeFromWindowsToLinux(buffer.getLong());
	}
	
	public long readDateTime() {
		return mReadDateTime;
	}
	
	/**
	 * Checks in priority READ, UNCONCERNED, RECEIVED; e.g. received=5, read=0, unconcerned=7 gives
	 * UNCONCERNED. With all three zero the status is DISTRIBUTED.
	 */
	public AckStatus status() {
		if (mReadDateTime != 0) {
			return AckStatus.READ;
		}
		if (mUnconcernedDateTime != 0) {
			return AckStatus.UNCONCERNED;
		}
		if (mReceivedDateTime != 0) {
			return AckStatus.RECEIVED;
		}
		return AckStatus.DISTRIBUTED;
	}
	
	/**
	 * Returns the timestamp belonging to status(), e.g. 7 for the example above; DISTRIBUTED has
	 * no timestamp and yields 0.
	 */
	public long statusDateTime() {
		
		switch (status()) {
		case READ:
			return mReadDateTime;
		case DISTRIBUTED:
			break;
		case UNCONCERNED:
			return mUnconcernedDateTime;
		case RECEIVED:
			return mReceivedDateTime;
		}
		
		return 0;
	}  
	
	public AttrObjectId userId() {
		return mUserId;
	}
	
	@Override
	public void writeBuffer(ByteBuffer buffer) {
		buffer.put(mRole);
		mUserId.writeBuffer(buffer);
		buffer.putLong(VeldaLiaAppContext.convertTimeFromLinuxToWindows(mReceivedDateTime));
		buffer.putLong(VeldaLiaAppContext.convertTimeFromLinuxToWindows(mReadDateTime));
		buffer.putLong(VeldaLiaAppContext.convertTimeFromLinuxToWindows(mUnconcernedDateTime));
	}
}
