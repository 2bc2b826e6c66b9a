/*
 * Holds an alert qualification as an id byte, an icon id byte and a wide-string label, serialized
 * in that order. length returns 2 bytes plus the label length, matching what writeBuffer emits and
 * readBuffer consumes.
 */
package com.veldalia.gtwinterface.attrs;

import com.veldalia.utils.VeldaLiaLog;

import java.nio.ByteBuffer;

public class AttrDBAlertQualification extends AttrDB {
	
	private byte mId = 0;
	private byte mIconId = 0;
	private AttrWString mLabel = new AttrWString();
	
	public AttrDBAlertQualification() {
		super();
	}
	
	public byte iconId() {
		return mIconId;
	}
	
	public byte id() {
		return mId;
	}
	
	public AttrWString label() {
		return mLabel;
	}
	
	@Override
	public int length() {
		int length =
			// mId
			+ Byte.BYTES
			// mIconId
			+ Byte.BYTES
			
			// mLabel
			+ mLabel.length()
		;
		
		return( length );
	}

	@Override
	public void msgDump() {
		VeldaLiaLog.v( "      - DB Alert Qualification  : " );
		VeldaLiaLog.v( "        - Id     : " + mId );
		VeldaLiaLog.v( "        - IconId : " + mIconId );
		VeldaLiaLog.v( "        - Label  : " + mLabel.string() );
	}

	@Override
	public void readBuffer(ByteBuffer buffer) {

		// Read order matches writeBuffer: both single bytes come before the label.
		mId = buffer.get();
		mIconId = buffer.get();
		
		mLabel.readBuffer( buffer );
	}

	@Override
	public void writeBuffer(ByteBuffer buffer) {
		buffer.put( mId );
		buffer.put( mIconId );

		mLabel.writeBuffer( buffer );		
	}
}
