/*
 * Identifies an entity by an int id and an int change counter, with a type byte and a wide-string
 * label. It encodes these to a ByteBuffer as 9 fixed bytes followed by the label. The type byte
 * becomes an EntityType only when typeEnum is called, which both dumpLine and msgDump do.
 * toAttrObjectId builds an object id from the id and change counter alone, and the setters let
 * callers fill an entity before writing it.
 */
package com.veldalia.gtwinterface.attrs;

import com.veldalia.gtwinterface.enums.EntityType;
import com.veldalia.utils.VeldaLiaLog;

import java.nio.ByteBuffer;

public class AttrEntity extends Attr
{
    private int mId = 0;
    private int mChangeInc = 0;
    private byte mType;
    private AttrWString mLabel = new AttrWString();

    public int changeInc()
    {
        return mChangeInc;
    }

    public String dumpLine()
    {
        // Gives the single-line form used by records that embed an entity. For example, id 7 and
        // changeInc 2 give "[<type> - id: 7, changeInc: 2] " followed by the label text.
        return "[" + typeEnum() + " - id: " + mId + ", changeInc: " + mChangeInc + "] " + mLabel.string();
    }


    public int id()
    {
        return mId;
    }

    public  AttrWString label() { return mLabel; }

    @Override
    public int length()
    {
        // 4 + 4 + 1 = 9 fixed bytes come ahead of the label.
        int len = 4 +                          // mId
                         4 +                          // mChangeInc
                         1 +                          // mType
                         mLabel.length();             // mLabel
        return len;
    }

    @Override
    public void msgDump()
    {
        VeldaLiaLog.v("      - AttrEntity  : ");
        VeldaLiaLog.v(      "        - Id         : " + mId);
        VeldaLiaLog.v(      "        - Change Inc : " + mChangeInc);
        VeldaLiaLog.v(      "        - Type       : " + typeEnum() + " [" + mType + "]");
        VeldaLiaLog.v(      "        - Label      : " + mLabel);
    }

    @Override
    public void readBuffer(ByteBuffer bb)
    {
        // The order id, change counter, type, label must match writeBuffer.
        mId = bb.getInt();
        mChangeInc = bb.getInt();
        mType = bb.get();
        mLabel.readBuffer(bb);
    }

    public AttrObjectId toAttrObjectId()
    {
        // The type and label are not carried into the object id.
        return(new AttrObjectId(mId, mChangeInc));
    }

    public byte type()
    {
        return mType;
    }

    public EntityType typeEnum()
    {
        // The conversion runs on every call; mType itself stays the raw byte read from the buffer.
        return EntityType.fromValue(mType);
    }

    @Override
    public void writeBuffer(ByteBuffer bb)
    {
        bb.putInt(mId);
        bb.putInt(mChangeInc);
        bb.put(mType);
        mLabel.writeBuffer(bb);
    }

    public void changeInc(int changeInc)
    {
        this.mChangeInc = changeInc;
    }

    public void id(int id)
    {
        this.mId = id;
    }

    public void label(AttrWString label)
    {
        // Stores the passed instance itself, so later changes to that object show up in this
        // entity.
        this.mLabel = label;
    }

    public void type(byte type)
    {
        this.mType = type;
    }
}
