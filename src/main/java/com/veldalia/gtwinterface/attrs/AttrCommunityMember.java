/*
 * Represents one membership linking community, user and sponsor ids with a status byte, two
 * timestamps and a role id, and converts it to and from a ByteBuffer. readBuffer and writeBuffer
 * share one order: three ids, status, creation time, status time, role. Timestamps are kept in
 * memory in the form produced by VeldaLiaAppContext.convertTimeFromWindowsToLinux and turned back
 * with convertTimeFromLinuxToWindows on write. The copy constructor and the id setters build new
 * AttrObjectId instances from their argument instead of keeping the caller's object.
 */
package com.veldalia.gtwinterface.attrs;

import com.veldalia.gtwinterface.messages.ComCompStatus;
import com.veldalia.utils.VeldaLiaAppContext;
import com.veldalia.utils.VeldaLiaLog;

import java.nio.ByteBuffer;
import java.util.Date;

public class AttrCommunityMember extends Attr {
		
	private AttrObjectId mCommunityId = new AttrObjectId();
	private AttrObjectId mUserId = new AttrObjectId();
	private AttrObjectId mSponsorId = new AttrObjectId();
	
	/**
	 * Status code byte; msgDump renders it through ComCompStatus.
	 */
	private byte mStatus;
	/**
	 * Held in converted form after readBuffer; msgDump passes it to Date, which reads it as epoch
	 * milliseconds.
	 */
	private long mCreationDateTime;
	private long mStatusDateTime;
	
	private AttrObjectId mRole = new AttrObjectId();

	/**
	 * Size computed without an instance: four ids at AttrObjectId.staticLength() each plus 1 + 8 +
	 * 8 = 17 bytes, so 17 + 4*s for an id size s.
	 */
	public static int staticLength() {
		int length =
				AttrObjectId.staticLength()
				+ AttrObjectId.staticLength()
				+ AttrObjectId.staticLength()
				
				// 	mStatus
				+ Byte.BYTES
				// mCreationDateTime
				+ Long.BYTES
				// mStatusDateTime
				+ Long.BYTES
				
				+ AttrObjectId.staticLength()
				;
		
		return( length );
	}
			
	public AttrCommunityMember() {
		super();
	}
	
	/**
	 * Deep copy: the four ids are rebuilt through the AttrObjectId copy constructor and primitives
	 * are copied by value, so changing one object's ids does not affect the other.
	 */
	public AttrCommunityMember(AttrCommunityMember original) {
		super();
		this.mCommunityId = new AttrObjectId( original.mCommunityId );
		this.mUserId = new AttrObjectId( original.mUserId );
		this.mSponsorId = new AttrObjectId( original.mSponsorId );
		this.mStatus = original.mStatus;
		this.mCreationDateTime = original.mCreationDateTime;
		this.mStatusDateTime = original.mStatusDateTime;
		this.mRole = new AttrObjectId( original.mRole );
	}
	
	public AttrObjectId communityId() {
		return mCommunityId;
	}
	
	@Override
	public int length() {
		// Same layout as staticLength, but summed from the actual id instances.
		int length =
				mCommunityId.length()
				+ mUserId.length()
				+ mSponsorId.length()
				
				// 	mStatus
				+ Byte.BYTES
				// mCreationDateTime
				+ Long.BYTES
				// mStatusDateTime
				+ Long.BYTES
				
				+ mRole.length()
				;
		return( length );
	}

	@Override
	public void msgDump() {
		VeldaLiaLog.v( "      - Community Member  : " );
		VeldaLiaLog.v( "        - Community Id       : " + mCommunityId.dumpLine() );
		VeldaLiaLog.v( "        - User Id            : " + mUserId.dumpLine() );
		VeldaLiaLog.v( "        - Sponsor Id         : " + mSponsorId.dumpLine() );
		
		VeldaLiaLog.v( "        - Status             : " + ComCompStatus.getCOMCOMP_STATUSLabel( mStatus ) );
		
		Date creationDateTime = new Date( mCreationDateTime );
		Date statusDateTime = new Date( mStatusDateTime );
		VeldaLiaLog.v( "        - Creation DateTime  : " + mCreationDateTime + "(" + creationDateTime.toString() + ")" );
		VeldaLiaLog.v( "        - Status DateTime    : " + mStatusDateTime + "(" + statusDateTime.toString() + ")" );
		
		VeldaLiaLog.v( "        - Role               : " + mRole.dumpLine() );			
	}

	@Override
	public void readBuffer(ByteBuffer buffer) {
		mCommunityId.readBuffer( buffer );
		mUserId.readBuffer( buffer );
		mSponsorId.readBuffer( buffer );
		
		mStatus = buffer.get();
		// Timestamps are converted from the wire form on read; writeBuffer applies the reverse
		// conversion.
		mCreationDateTime = VeldaLiaAppContext.convertTimeFromWindowsToLinux( buffer.getLong() );
		mStatusDateTime = VeldaLiaAppContext.convertTimeFromWindowsToLinux( buffer.getLong() );
		
		mRole.readBuffer( buffer );		
	}

	public AttrObjectId role() {
		return mRole;
	}
	public byte status() {
		return mStatus;
	}
	public AttrObjectId userId() {
		return mUserId;
	}
	
	@Override
	public void writeBuffer(ByteBuffer buffer) {
		mCommunityId.writeBuffer( buffer );
		mUserId.writeBuffer( buffer );
		mSponsorId.writeBuffer( buffer );
		
		buffer.put( mStatus );
		// Converts back before writing so the stream holds the form readBuffer expects.
		buffer.putLong( VeldaLiaAppContext.convertTimeFromLinuxToWindows( mCreationDateTime ) );
		buffer.putLong(VeldaLiaAppContext.convertTimeFromLinuxToWindows( mStatusDateTime ) );
		
		mRole.writeBuffer( buffer );		
	}

	/**
	 * Stores a copy, so the caller may keep modifying id without changing this member.
	 */
	public void communityId( AttrObjectId id ) {
		this.mCommunityId = new AttrObjectId( id );
	}
	public void role( AttrObjectId role ) {
		 this.mRole = new AttrObjectId( role );
	}
	
	public void status( byte status ) {
		mStatus = status;
	}
	public void userId( AttrObjectId id ) {
		this.mUserId = new AttrObjectId( id );
	}
}
