/*
 * Converts a named metadata entry to and from a ByteBuffer as three parts in fixed order: a name
 * string, an 8-byte integer value and a wide-string value, with no version byte. Each string part
 * reads, writes and measures itself, and length() sums those sizes with the 8 bytes of the
 * integer.
 */
package com.veldalia.gtwinterface.attrs;

import com.veldalia.utils.VeldaLiaLog;

import java.nio.ByteBuffer;

public class AttrMetaData extends Attr {
	// V1 fields.     
	private AttrString mDataName = new AttrString();
	private long 	 mDataValueInt;
	private AttrWString mDataValueStr = new AttrWString();
	
	/*********************************************************************
	 * Methods inhereted from Attr
	 *********************************************************************/
	@Override
	public void readBuffer( ByteBuffer pByteBuffer )
	{
		mDataName.readBuffer(pByteBuffer);
		// Read between the two strings; the order must match writeBuffer.
		mDataValueInt = pByteBuffer.getLong();
		mDataValueStr.readBuffer(pByteBuffer);
	}
	
	@Override
	public void writeBuffer( ByteBuffer pByteBuffer )
	{
		mDataName.writeBuffer(pByteBuffer);
		pByteBuffer.putLong(mDataValueInt);
		mDataValueStr.writeBuffer(pByteBuffer);
	}
	
	@Override
	public int length()
	{
		// 8 is the long integer value; both string sizes come from the nested objects.
		return mDataName.length()+8+mDataValueStr.length(); 
	}
	
	@Override
	public void msgDump()
	{
		String vStr = "      - MetaData  : ";
		vStr += "        - Data Name          : ";
		vStr += mDataName.string();
		VeldaLiaLog.v(vStr);
		
		vStr = "        - Data Value Int     : ";
		vStr +=  mDataValueInt;
		vStr += "        - Data Value Str     : ";
		vStr += mDataValueStr.toString();
		VeldaLiaLog.v(vStr);
			}

	/*********************************************************************
	 * Getters and setters methods
	 *********************************************************************/
	
	public AttrString dataName() { return mDataName; };
	/**
	 * These getters return the live nested objects, so a caller's change is what the next
	 * writeBuffer emits.
	 */
	public AttrWString dataValueStr() { return mDataValueStr; };
	public long dataValueInt() { return mDataValueInt; };
	
	/*********************************************************************
	 * Constructors / Destructors
	 *********************************************************************/
    public AttrMetaData()
	{

	}
	
    public AttrMetaData(AttrMetaData pObj)
	{
    	// Calls set on this object's own string instances rather than taking the source's
    	// references.
    	mDataName.set(pObj.mDataName);		
		mDataValueInt = pObj.mDataValueInt;
		mDataValueStr.set(pObj.mDataValueStr);
	}

}
