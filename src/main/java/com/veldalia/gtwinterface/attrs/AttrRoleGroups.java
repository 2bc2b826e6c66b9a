/*
 * Converts a role byte and a list of group ids to and from a ByteBuffer. The list goes out as a
 * 4-byte count followed by each AttrObjectId's own 8 bytes, and readBuffer rebuilds it by reading
 * that count and then creating and reading one AttrObjectId per entry.
 */
package com.veldalia.gtwinterface.attrs;

import com.veldalia.utils.VeldaLiaLog;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class AttrRoleGroups extends Attr
{
	// V1 fields.
	private byte mRole = 0;
	/**
	 * Created once; readBuffer appends to it and getGroupIds hands out the live list.
	 */
	private List<AttrObjectId> mGroupIds = new ArrayList<AttrObjectId>();
	

	/*********************************************************************
	 * Getters and setters methods
	 *********************************************************************/
	public int getRole() { return mRole; }
	public List<AttrObjectId> getGroupIds() { return mGroupIds; }

	/*********************************************************************
	 * Methods inhereted from Attr
	 *********************************************************************/
	@Override
	public void readBuffer( ByteBuffer pByteBuffer )
	{		
		// Entries are added to whatever the list already holds; reading twice into the same
		// instance keeps both sets.
		mRole = pByteBuffer.get();
		// The count is signed; a zero or negative count reads no entries.
		int vNbGroups = pByteBuffer.getInt();
		
		for (int i = 0; i<vNbGroups; i++)
		{
			AttrObjectId vAttrObjectId = new AttrObjectId();
			vAttrObjectId.readBuffer(pByteBuffer);
			mGroupIds.add(vAttrObjectId);
		}
	}
	
	@Override
	public void writeBuffer( ByteBuffer pByteBuffer )
	{
		pByteBuffer.put(mRole);
		// The count written is the current list size, so the reader sees exactly these entries.
		pByteBuffer.putInt(mGroupIds.size());
		
		for (AttrObjectId vGroupId : mGroupIds)
			vGroupId.writeBuffer(pByteBuffer);
	}
	
	@Override
	public int length()
	{
		// Each group id takes a fixed 8 bytes; for example, 3 groups give 1+4+3*8 = 29.
		return 1 + 4 + mGroupIds.size() * AttrObjectId.staticLength();
	}

	@Override
	public void msgDump()
	{
		String vStr = "      - AttrRoleGroups  : ";
		vStr += "        - role           : " + mRole + "        - groups         : " + mGroupIds.size() + " groups";
		VeldaLiaLog.v(vStr);
		
		for (AttrObjectId vGroup : mGroupIds)
			VeldaLiaLog.v(vGroup.dumpLine());
	}

	/*********************************************************************
	 * Constructors / Destructors
	 *********************************************************************/
    public AttrRoleGroups()
	{
	}


}
