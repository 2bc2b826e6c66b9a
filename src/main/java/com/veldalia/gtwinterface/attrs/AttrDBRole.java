/*
 * Holds a role record of two wide strings, name then description, read from and written to a
 * ByteBuffer in that order.
 */
package com.veldalia.gtwinterface.attrs;

import com.veldalia.utils.VeldaLiaLog;

import java.nio.ByteBuffer;

public class AttrDBRole extends AttrDB
{
    private AttrWString mName = new AttrWString();
    private AttrWString mDescription = new AttrWString();

    public AttrWString description()
    {
        return mDescription;
    }

    @Override
    public int length()
    {
        // The record has no fixed-size fields, so its length is entirely the two strings' own
        // lengths.
        int len = mName.length() + mDescription.length();
        return len;
    }

    @Override
    public void msgDump()
    {
        VeldaLiaLog.v("      - DB Role Data  : ");
        VeldaLiaLog.v( "        - Name          : " + mName);
        VeldaLiaLog.v( "        - mDisplayName  : " + mDescription);
    }

    public AttrWString name()
    {
        return (mName);
    }

    @Override
    public void readBuffer(ByteBuffer bb)
    {
        // Name comes first, then description. Swapping them here without swapping writeBuffer
        // would exchange the two on a round trip.
        mName.readBuffer(bb);
        mDescription.readBuffer(bb);
    }

    @Override
    public void writeBuffer(ByteBuffer bb)
    {
        mName.writeBuffer(bb);
        mDescription.writeBuffer(bb);
    }
}
