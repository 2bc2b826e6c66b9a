/*
 * Wraps a Java String and writes it as UTF-16LE: a four-byte byte count, a one-byte character type
 * of 2, then two bytes per char. length and writeBuffer accept a null string and treat it as zero
 * bytes, and the string setter turns null into an empty string.
 */
package com.veldalia.gtwinterface.attrs;

import com.veldalia.utils.VeldaLiaLog;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

public class AttrWString extends Attr
{

    private String mString;


    public String string()
    {
        return mString;
    }

    public String dumpLine()
    {
        return mString;
    }

    public void string(String s)
    {
        mString = ((s==null) ? "" : s);
    }

    public void set(AttrWString s)
    {
        mString = s.mString;
    }



    public AttrWString(String s)
    {
        mString = s;
    }

    public AttrWString()
    {
        mString = "";
    }

    @Override
    public int length()
    {
        // In UTF-16LE each char takes exactly two bytes, so "ab" gives 4 + 1 + 4 = 9 and a null
        // string gives 5.
        return 4 + 1 + (mString==null ? 0 : mString.length()*2);
    }



    @Override
    public void msgDump()
    {

        VeldaLiaLog.v("    - WString  : " + mString);

    }


    @Override
    public void readBuffer(ByteBuffer buffer)
    {
        int nStringLength = buffer.getInt();
        int nCharType     = buffer.get();

        // 2 is the two-byte (UTF-16LE) character type
        if (nCharType != 2)
        {
            VeldaLiaLog.e("AttrWString.readBuffer - Error : The string type is invalid");
            return;
        }

        // The count is checked against the remaining bytes before allocating. A bad header
        // therefore throws BufferUnderflowException instead of reading past the data.
        if (nStringLength < 0 || nStringLength > buffer.remaining())
        {
            VeldaLiaLog.e("AttrWString.readBuffer - Error : The string length is invalid : " + nStringLength);
            throw new BufferUnderflowException();
        }

        byte[] charBuffer = new byte[nStringLength];
        buffer.get(charBuffer);

        mString = new String(charBuffer,StandardCharsets.UTF_16LE);
    }


    @Override
    public void writeBuffer(ByteBuffer buffer)
    {
        // The header counts bytes, not characters: the char count times two.
        buffer.putInt(mString==null ? 0 : mString.length()*2);
        buffer.put((byte)2);
        if (mString != null)
            buffer.put(mString.getBytes(StandardCharsets.UTF_16LE));
    }

}
