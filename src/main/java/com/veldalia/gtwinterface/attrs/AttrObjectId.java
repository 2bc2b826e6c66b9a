package com.veldalia.gtwinterface.attrs;

import com.veldalia.utils.VeldaLiaLog;

import java.nio.ByteBuffer;

public class AttrObjectId extends Attr 
{
	/**
	 * Matches the 0 that the default and one-argument constructors store.
	 */
	public final static int UNDEFINED_CHANGE_INC = 0;

	/**
	 * Must equal length(): two 4-byte ints. AttrRoleGroups sizes its list with it without needing
	 * an instance.
	 */
	public static int staticLength() { return 8; }

	/*********************************************************************
	 * V1 fields.
	 * *********************************************************************/
	private int mObjectDbId;
	private int mObjectChangeInc;
	
	/*********************************************************************
	 * Public methods to help the developpers
	 *********************************************************************/
	public String dumpLine()
	{
		// e.g. database id 7 at change 3 gives "7, 3".
		String vStr = mObjectDbId + ", " +  mObjectChangeInc;
		return vStr;
	}

	/*********************************************************************
	 * Methods from java.lang.object
	 *********************************************************************/

	@Override
	public boolean equals(Object obj)
	{
		/* Check if obj is an instance of AttrObjectId or not 
		  "null instanceof [type]" also returns false */	
		if (!(obj instanceof AttrObjectId))
			return false;
			
		// typecast obj to AttrObjectId so that we can compare data members  
		AttrObjectId vAttrObjectId = (AttrObjectId) obj; 
			
		// Only the database id is compared, the change increment is ignored
		return mObjectDbId == vAttrObjectId.mObjectDbId; 
	}
	
	/**
	 * Only mObjectDbId is hashed, matching equals. Ids that differ only in change increment
	 * therefore count as one key in hash sets and maps.
	 */
	@Override
	public int hashCode()
	{
		return mObjectDbId;
	}

	/*********************************************************************
	 * Methods inhereted from Attr
	 *********************************************************************/
	
	@Override
	public void readBuffer( ByteBuffer pByteBuffer )
	{
		// The database id comes first, then the change increment; writeBuffer uses the same order.
		mObjectDbId = pByteBuffer.getInt();
		mObjectChangeInc = pByteBuffer.getInt();
	}

	@Override
	public void writeBuffer( ByteBuffer pByteBuffer )
	{
		pByteBuffer.putInt(mObjectDbId);
		pByteBuffer.putInt(mObjectChangeInc);
	}
	
	@Override
	public int length() { return 8; }

	@Override
	public void msgDump()
	{
		VeldaLiaLog.v( "      - Object Id  : " + "        - Database Id         : " + mObjectDbId
				+ "        - Change Inc          : " + mObjectChangeInc);
	}
	
	/*********************************************************************
	 * Getters and setters methods
	 *********************************************************************/

	public int	objectChangeInc()		{ return mObjectChangeInc;    }
	public int	objectDbId()		{ return mObjectDbId;    }

	public void objectChangeInc(int pChangeNb) { mObjectChangeInc = pChangeNb; }
	public void objectDbId(int pObjectDbId) { mObjectDbId = pObjectDbId; }

	/*********************************************************************
	 * Constructors / Destructors
	 *********************************************************************/
    public AttrObjectId()
	{
        mObjectDbId = 0;
        mObjectChangeInc = 0;
	}

    public AttrObjectId(int pDbId, int pChangeNb)
	{
    	mObjectDbId = pDbId;
    	mObjectChangeInc = pChangeNb;
	}

    public AttrObjectId(int pDbId)
	{
    	mObjectDbId = pDbId;
    	mObjectChangeInc = 0;
	}

    public AttrObjectId(AttrObjectId pObj)
	{
		mObjectDbId = pObj.mObjectDbId;
		mObjectChangeInc = pObj.mObjectChangeInc;
	}
}
