/*
 * Holds a community's name, parent community id, display name and description, serialized as name,
 * a 4-byte parent id, then display name and description. length adds the int to the three
 * wide-string lengths, and readBuffer and writeBuffer use the same order. The accessors return the
 * held AttrWString instances, so callers can edit them in place.
 */
package com.veldalia.gtwinterface.attrs;

import com.veldalia.utils.VeldaLiaLog;

import java.nio.ByteBuffer;

public class AttrDBCommunity extends AttrDB {
		
	private AttrWString mName = new AttrWString();
	
	private int mParentCommunityId = 0;
	
	private AttrWString mDisplayName = new AttrWString();
	private AttrWString mDescription = new AttrWString();
	
	public AttrWString description() {
		return( mDescription );
	}
	
	public AttrWString displayName() {
		return( mDisplayName );
	}
	
	@Override
	public int length() {
		int length =
				// mParentCommunityId
				Integer.BYTES
								
				+ mName.length()
				+ mDisplayName.length()
				+ mDescription.length()
				;
		
		return( length );
	}

	@Override
	public void msgDump() {
		VeldaLiaLog.v( "      - DB Community Data  : " );
		VeldaLiaLog.v( "        - Name               : " + mName.string() );
		VeldaLiaLog.v( "        - ParentCommunityId  : " + mParentCommunityId );
		VeldaLiaLog.v( "        - DisplayName        : " + mDisplayName.string() );
		VeldaLiaLog.v( "        - Description        : " + mDescription.string() );
	}

	public AttrWString name() {
		return( mName );
	}
	
	public int parentCommunityId() {
		return( mParentCommunityId );
	}
	
	@Override
	public void readBuffer(ByteBuffer buffer) {
		mName.readBuffer( buffer );
		// The parent id sits between name and display name; moving it on one side only would shift
		// every later field.
		mParentCommunityId = buffer.getInt();
		
		mDisplayName.readBuffer( buffer );
		mDescription.readBuffer( buffer );
	}

	@Override
	public void writeBuffer(ByteBuffer buffer) {
		mName.writeBuffer( buffer );
		buffer.putInt( mParentCommunityId );
		
		mDisplayName.writeBuffer( buffer );
		mDescription.writeBuffer( buffer );
	}
}
