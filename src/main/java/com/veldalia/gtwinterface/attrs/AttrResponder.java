/*
 * Converts a responder's state to and from a ByteBuffer: a version byte, a user id (a nested
 * AttrObjectId), an SOS qualifier byte with its timestamp, and a presence byte with its timestamp.
 * readBuffer keeps the received version and decodes the rest only for version 1, via readBufferv1,
 * and writeBuffer always writes the current version. Both timestamps are held in Unix form and
 * converted to or from Windows time at the buffer boundary. equals ignores the version and
 * compares the user id through AttrObjectId.equals, which looks only at the database id, together
 * with the four other fields.
 */
package com.veldalia.gtwinterface.attrs;

import com.veldalia.utils.VeldaLiaAppContext;
import com.veldalia.utils.VeldaLiaLog;

import java.nio.ByteBuffer;
import java.util.Date;

public class AttrResponder extends Attr {
	public static final byte RESPONDER_OBJ_V1 = 1;
	/**
	 * Written by every writeBuffer call; readBuffer accepts only RESPONDER_OBJ_V1, so the two must
	 * stay equal unless a new read branch is added.
	 */
	public static final byte RESPONDER_OBJ_CurentVersion = RESPONDER_OBJ_V1;
	
	/**
	 * Stays 0 until a read or a setter assigns it; it records the version received, not the one
	 * written.
	 */
	private byte 	mResponderObjVersion 	= 0;
	private AttrObjectId mUserId 	= new AttrObjectId();
	private byte 	mSOSQualifier 	= 0;
	private long 	mSOSQualifierDateTime 	= 0;  // UNIX epoch time
	private byte 	mPresence 	= 0;
	private long 	mLastPresenceDateTime 	= 0;   // UNIX epoch time
	
	/*********************************************************************
	 * Public methods to help the developpers
	 *********************************************************************/
	public  boolean isResponderPresent() { return mPresence == 1; }
	
	/*********************************************************************
	 * Methods from java.lang.object
	 *********************************************************************/
	@Override
	public boolean equals(Object obj)
	{
		// Check if o is an instance of AttrResponder or not
		if (!(obj instanceof AttrResponder))
			return false;
			
		// typecast o to AttrResponder so that we can compare data members  
		AttrResponder vResp = (AttrResponder) obj; 
			
		// Compare the data members and return accordingly  
		return vResp.mUserId.equals(mUserId) && 
				vResp.mSOSQualifier == mSOSQualifier &&
				vResp.mSOSQualifierDateTime == mSOSQualifierDateTime &&
				vResp.mPresence == mPresence &&
				vResp.mLastPresenceDateTime == mLastPresenceDateTime;
	}
	
	/*********************************************************************
	 * Methods inhereted from Attr
	 *********************************************************************/
	@Override
	public void readBuffer( ByteBuffer pByteBuffer )
	{
		mResponderObjVersion = pByteBuffer.get();
		
		// An unknown version is only logged; the fields after it are not consumed and keep their
		// earlier values.
		if (mResponderObjVersion != RESPONDER_OBJ_V1)
			VeldaLiaLog.e("      - UKNOWN VERSION  : ");
		else
			readBufferv1(pByteBuffer);
	}
	
	/**
	 * Expects the buffer just past the version byte and consumes 8+1+8+1+8 = 26 bytes, in the
	 * order writeBuffer puts them.
	 */
	public void readBufferv1( ByteBuffer pByteBuffer )
	{
		mUserId.readBuffer(pByteBuffer);
		mSOSQualifier = pByteBuffer.get();
		// Both timestamps arrive in Windows time and are stored in Unix form.
		mSOSQualifierDateTime = VeldaLiaAppContext.convertTimeFromWindowsToLinux(pByteBuffer.getLong());
		mPresence = pByteBuffer.get();
		mLastPresenceDateTime = VeldaLiaAppContext.convertTimeFromWindowsToLinux(pByteBuffer.getLong());
	}
	
	@Override
	public void writeBuffer( ByteBuffer pByteBuffer )
	{
		// Both conversions happen before the first put, so the stored fields stay in Unix form.
		long vSOSQualifierDateTime = VeldaLiaAppContext.convertTimeFromLinuxToWindows(mSOSQualifierDateTime);
		long vLastPresenceDateTime = VeldaLiaAppContext.convertTimeFromLinuxToWindows(mLastPresenceDateTime);
		
		// Writes the constant, not mResponderObjVersion, so a responder read from a version-1
		// buffer is written back as the current version.
		pByteBuffer.put(RESPONDER_OBJ_CurentVersion);
		mUserId.writeBuffer(pByteBuffer);
		pByteBuffer.put(mSOSQualifier);
		pByteBuffer.putLong(vSOSQualifierDateTime);
		pByteBuffer.put(mPresence);
		pByteBuffer.putLong(vLastPresenceDateTime);
	}
	
	@Override
	public int length()
	{
		// With the 8-byte AttrObjectId this sums to 1+8+1+8+1+8 = 27 bytes.
		int	vLength = 1; //our embedded version integer on 1bytes 
		vLength += mUserId.length(); // User Id structure
		vLength += 1; 	// SOS Qualifier
		vLength += 8;	// SOS Qualifier date time
		vLength += 1;	// Presence
		vLength += 8;	// Presence last change date time
		return vLength;
	}
	
	@Override
	public void msgDump()
	{
		// java.util.Date reads its argument as milliseconds since the Unix epoch.
		Date vSOSdate = new Date(mSOSQualifierDateTime);
		Date vPresencedate = new Date(mLastPresenceDateTime);
		VeldaLiaLog.v("      - AttrResponder  : ");
		VeldaLiaLog.v("      - User          : ");
		mUserId.msgDump();
		VeldaLiaLog.v("      - Qualifier          : " + mSOSQualifier
				+ "      - SOS Qualifier Date Time          : " + mSOSQualifierDateTime + "(" + vSOSdate.toString()+")");
		VeldaLiaLog.v("      - Presence          : " + mPresence
				+ "      - Last Presence Date Time          : " + mLastPresenceDateTime + "(" + vPresencedate.toString()+")");
	}

	/*********************************************************************
	 * Getters and setters methods
	 *********************************************************************/
	public byte version() { return mResponderObjVersion; }
	public AttrObjectId userId() { return mUserId; }
	public byte sosQualifier() { return mSOSQualifier; }
	public long sosQualifierDateTime() { return mSOSQualifierDateTime; }
	public byte presence() { return mPresence; }
	public long lastPresenceDateTime() { return mLastPresenceDateTime; }

	public void version(byte pVal) { mResponderObjVersion = pVal; }
	/**
	 * Stores the given reference itself, so the caller and this responder share one AttrObjectId.
	 */
	public void userId(AttrObjectId pVal) { mUserId = pVal; }
	public void sosQualifier(byte pVal) { mSOSQualifier = pVal; }
	public void sosQualifierDateTime(long pVal) { mSOSQualifierDateTime = pVal; }
	public void presence(byte pVal) { mPresence = pVal; }
	public void lastPresenceDateTime(long pVal) { mLastPresenceDateTime = pVal; }
	
	/*********************************************************************
	 * Constructors / Destructors
	 *********************************************************************/
	public AttrResponder()
	{

	}

    public AttrResponder(AttrResponder pObj)
	{
    	mResponderObjVersion = pObj.version();
		// Takes the source's AttrObjectId reference rather than a copy: both responders then share
		// one user id, and changing it through either one's userId() changes both.
		mUserId = pObj.userId();
		mSOSQualifier = pObj.sosQualifier();
		mSOSQualifierDateTime = pObj.sosQualifierDateTime();
		mPresence = pObj.presence();
		mLastPresenceDateTime = pObj.lastPresenceDateTime();
	}
}
