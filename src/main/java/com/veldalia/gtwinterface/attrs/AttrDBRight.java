/*
 * Holds a right record of an int code followed by category, name and description wide strings,
 * decoded from and encoded to a ByteBuffer. readBuffer, writeBuffer and length must all keep this
 * order, with the int ahead of the strings.
 */
package com.veldalia.gtwinterface.attrs;

import com.veldalia.utils.VeldaLiaLog;

import java.nio.ByteBuffer;

public class AttrDBRight extends AttrDB
{
    private int mCode = 0;
    private AttrWString mCategory = new AttrWString();
    private AttrWString mName = new AttrWString();
    private AttrWString mDescription = new AttrWString();

    public AttrWString category()
    {
        return mCategory;
    }

    public int code()
    {
        return mCode;
    }

    public AttrWString description()
    {
        return mDescription;
    }

    @Override
    public int length()
    {
        // Four bytes for the code plus each of the three strings' own lengths.
        int len = 4 + mCategory.length() + mName.length() + mDescription.length();
        return len;
    }

    @Override
    public void msgDump()
    {
        VeldaLiaLog.v("      - DB Right Data  : ");
        VeldaLiaLog.v( "        - Code          : " + mCode);
        VeldaLiaLog.v( "        - Category      : " + mCategory);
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
        // The code is read before any string, and writeBuffer writes it first as well; moving it
        // in only one of them would misread every following field.
        mCode = bb.getInt();
        mCategory.readBuffer(bb);
        mName.readBuffer(bb);
        mDescription.readBuffer(bb);
    }

    @Override
    public void writeBuffer(ByteBuffer bb)
    {
        bb.putInt(mCode);
        mCategory.writeBuffer(bb);
        mName.writeBuffer(bb);
        mDescription.writeBuffer(bb);
    }
}
