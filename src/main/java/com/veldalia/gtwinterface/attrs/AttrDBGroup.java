/*
 * Holds a group record made of a name, a community id and a display name, decoded from and encoded
 * to a ByteBuffer in that fixed order. length returns the two string lengths plus 4 bytes for the
 * id, matching what writeBuffer emits.
 */
package com.veldalia.gtwinterface.attrs;

import com.veldalia.utils.VeldaLiaLog;

import java.nio.ByteBuffer;

public class AttrDBGroup extends AttrDB
{
    private AttrWString mName = new AttrWString();
    private int mCommunityId = 0;
    private AttrWString mDisplayName = new AttrWString();

    public int CommunityId()
    {
        return (mCommunityId);
    }

    public AttrWString displayName()
    {
        return mDisplayName;
    }

    @Override
    public int length()
    {
        int len = mName.length() + 4 + mDisplayName.length();
        return len;
    }

    @Override
    public void msgDump()
    {
        VeldaLiaLog.v("      - DB Community Data  : ");
        VeldaLiaLog.v( "        - Name          : " + mName);
        VeldaLiaLog.v( "        - CommunityId   : " +  mCommunityId);
        VeldaLiaLog.v( "        - mDisplayName  : " + mDisplayName);
    }

    public AttrWString name()
    {
        return (mName);
    }

    @Override
    public void readBuffer(ByteBuffer bb)
    {
        // The field order here, in writeBuffer and in length must match, because the next record
        // in the buffer starts right after the display name.
        mName.readBuffer(bb);
        mCommunityId = bb.getInt();
        mDisplayName.readBuffer(bb);
    }

    @Override
    public void writeBuffer(ByteBuffer bb)
    {
        mName.writeBuffer(bb);
        bb.putInt(mCommunityId);
        mDisplayName.writeBuffer(bb);
    }
}
