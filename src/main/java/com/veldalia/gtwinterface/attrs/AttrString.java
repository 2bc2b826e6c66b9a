/*
 * Wraps a Java String and writes it as UTF-8 with a header: a four-byte byte count, a one-byte
 * character type of 1, then the encoded bytes. length computes the same byte count writeBuffer
 * writes. readBuffer checks the type and the count before decoding.
 */
package com.veldalia.gtwinterface.attrs;

import com.veldalia.utils.VeldaLiaLog;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

public class AttrString extends Attr
{

    /**
     * The no-argument constructor sets this to an empty string. The String constructor and the
     * setters store their argument as given.
     */
    private String mString;


    public String string()
    {
        return mString;
    }

    public void string(String s)
    {
        mString = s;
    }

    public void set(AttrString s)
    {
        mString = s.mString;
    }



    public AttrString(String s)
    {
        mString = s;
    }

    public AttrString()
    {
        mString = "";
    }

    @Override
    public int length()
    {
        // Counts the UTF-8 bytes that writeBuffer puts. For "abc" this gives 3, so the total is 4
        // + 1 + 3 = 8.
        int nStringLength = mString.getBytes(StandardCharsets.UTF_8).length;

        // A mismatch is only logged. For example "é" has length 1 but encodes to 2 bytes, and the
        // returned size uses the byte count.
        if (nStringLength != mString.length())
            VeldaLiaLog.w("length - The string length ("+mString.length()+") and the String.getBytes length ("+nStringLength+") are different. The String is : "+mString+" ");

        return 4 + 1 + nStringLength;
    }



    @Override
    public void msgDump()
    {

        VeldaLiaLog.v("    - String  : " + mString);

    }


    @Override
    public void readBuffer(ByteBuffer buffer)
    {
        int nStringLength = buffer.getInt();
        int nCharType     = buffer.get();

        // 1 is the single-byte character type
        if (nCharType != 1)
        {
            VeldaLiaLog.e("AttrString.readBuffer - Error : The string type is invalid");
            // For a type other than 1 the method returns after the five header bytes and leaves
            // mString unchanged.
            return;
        }

        // A negative count, or one larger than the remaining bytes, is rejected before the array
        // is allocated. A corrupted length therefore throws instead of causing a huge allocation
        // or a partial read.
        if (nStringLength < 0 || nStringLength > buffer.remaining())
        {
            VeldaLiaLog.e("AttrString.readBuffer - Error : The string length is invalid : " + nStringLength);
            throw new BufferUnderflowException();
        }

        byte[] charBuffer = new byte[nStringLength];
        buffer.get(charBuffer);

        try
        {
            mString = new String(charBuffer,StandardCharsets.UTF_8);
        }
        catch(Exception e)
        {
            VeldaLiaLog.e("AttrWString.readBuffer - Error : UTF-8 charset unsupported",e);
        }

    }


    @Override
    public void writeBuffer(ByteBuffer buffer)
    {
        byte[] bytes = mString.getBytes(StandardCharsets.UTF_8);
        // The header holds the encoded byte count, not String.length(), so characters that take
        // several bytes are counted correctly.
        buffer.putInt(bytes.length);
        buffer.put((byte)1);




        try
        {
            buffer.put(bytes);
        }
        catch(Exception e)
        {
            VeldaLiaLog.e("AttrWString.writeBuffer - Error : UTF-8 charset unsupported",e);
        }

    }



}
