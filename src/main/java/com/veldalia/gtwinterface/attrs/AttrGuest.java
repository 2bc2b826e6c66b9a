/*
 * Describes a guest that is either a group or a user, with a numeric id, a type byte and a label.
 * It is serialised as id, type, then label, and read back in that same order with no version byte.
 */
package com.veldalia.gtwinterface.attrs;

import com.veldalia.utils.VeldaLiaLog;

import java.nio.ByteBuffer;

public class AttrGuest extends AttrDB
{
	private int mId;
	private byte mType;
	private AttrWString mLabel;	// Group Name : User Label

	public static final byte TYPE_GROUP = 1;
	public static final byte TYPE_USER = 2;

	public AttrGuest() {
		super();
		mId = 0;
		mType = 0;
		mLabel = new AttrWString();
	}

	/**
	 * The label reference is shared with the source object, not duplicated.
	 */
	public AttrGuest(AttrGuest a) {
		super();
		id(a.id());
		type(a.type());
		label(a.label());
	}


	@Override
	public int length() {
		// 4 bytes for the int id plus 1 for the type byte, then the label's own length.
		return 4 + 1 + mLabel.length();
	}


	@Override
	public void writeBuffer(ByteBuffer buff) {
		buff.putInt( mId );
		buff.put( mType );

		mLabel.writeBuffer( buff );
	}


	@Override
	public void readBuffer(ByteBuffer buff) {
		mId = buff.getInt();
		mType = buff.get();
		mLabel.readBuffer( buff );
	}


	@Override
	public void msgDump() {
		VeldaLiaLog.v( "      - Attr Guest  : ");
		VeldaLiaLog.v( "        - Id          : " + mId);
		VeldaLiaLog.v( "        - Type        : " + mType);
		VeldaLiaLog.v( "        - Label       : ");
		mLabel.msgDump();
	}


	public void id(int n) { mId = n; }
	public int id() { return mId; }

	public void type(byte b) { mType = b; }
	public byte type() { return mType; }

	public void label(AttrWString s) { mLabel = s; }
	public AttrWString label() { return mLabel; }


	public String dumpLine() {
		// Type 1 with label "Ops" and id 7 gives "Group : Ops [7]"; any type other than 1 or 2
		// prints "unknown type".
		String t = (TYPE_GROUP == mType? "Group" :  TYPE_USER == mType? "User" : "unknown type");
		return t + " : " + mLabel.string() + " [" + mId + "]";
	}

}
