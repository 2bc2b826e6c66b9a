/*
 * Pairs a field id with its initial wide-string value and serializes them back to back, id first,
 * with no version byte or count, so length() is just the sum of the two parts.
 */
package com.veldalia.gtwinterface.attrs;

import logtext.LogTextBuilder;

import attrtext.AttrTextAppender;

import com.veldalia.utils.VeldaLiaLog;

import java.nio.ByteBuffer;

public class AttrFollowupFieldInitialValue extends Attr
{
    private     AttrString  mId             = new AttrString();
    private     AttrWString mValue          = new AttrWString();

    public              AttrFollowupFieldInitialValue()
    {
    }

    /**
     * Wraps both strings in fresh attribute objects, replacing the empty defaults.
     */
    public                      AttrFollowupFieldInitialValue(String id, String value)
    {
        mId = new AttrString(id);
        mValue = new AttrWString(value);
    }

    /**
     * Builds a one-line log text of the form "id: x; value: y".
     */
    public String  dumpLine()
    {
        String res = "id: " + mId.string() + "; value: " + mValue.string();

        return res;
    }

    @Override
    public int      length()
    {
        int res = 0;

        res += mId.length();
        res += mValue.length();

        return res;
    }

    @Override
    public void    msgDump()
    {
        VeldaLiaLog.v(LogTextBuilder.build("      - AttrFollowupFieldInitialValue :", "        - Id    : ").append(mId.string()).toString());
        AttrTextAppender.appendValue(mValue, new StringBuilder("        - Value : "));
    }

    @Override
    public void readBuffer(ByteBuffer   buffer)
    {
        mId.readBuffer(buffer);
        mValue.readBuffer(buffer);
    }


    @Override
    public void writeBuffer(ByteBuffer     buffer)
    {
        mId.writeBuffer(buffer);
        mValue.writeBuffer(buffer);
    }
}
