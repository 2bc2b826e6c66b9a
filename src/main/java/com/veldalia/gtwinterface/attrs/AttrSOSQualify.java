/*
 * Holds the qualification a user gave an SOS, as a user id and a qualifier byte. On the wire it is
 * version, int, byte, for six bytes. readBuffer records the version and parses only version 1.
 * writeBuffer always writes the current version constant.
 */
package com.veldalia.gtwinterface.attrs;

import com.veldalia.utils.VeldaLiaLog;

import java.nio.ByteBuffer;

public class AttrSOSQualify extends Attr
{
    public static final byte SOS_QUALIFY_OBJ_V1        = 0x01;
    public static final byte SOS_QUALIFY_OBJ_CurentVersion = SOS_QUALIFY_OBJ_V1;


    /**
     * Equals the qualifier field's default of 0, so a new instance holds this value until a
     * qualifier is set or read.
     */
    public static final byte SOS_QUALIFICATION_NO_QUALIFICATION = 0;


    private byte mSOSQualifyObjVersion = 0;
    private int  mUserId               = 0;
    private byte mSOSQualifier         = 0;


    /**
     * Copies the user id and qualifier, while the new object's version field stays 0.
     */
    public AttrSOSQualify(AttrSOSQualify sos)
    {
        mUserId       = sos.userId();
        mSOSQualifier = sos.sOSQualifier();
    }

    public AttrSOSQualify()
    {
    }

    public byte sOSQualifier()
    {
        return mSOSQualifier;
    }

    public int userId()
    {
        return mUserId;
    }


    public void sOSQualifier(byte p)
    {
        mSOSQualifier = p;
    }

    public void userId(int p)
    {
        mUserId = p;
    }


    @Override
    public int length()
    {
        return 1 + 4 + 1;
    }


    @Override
    public void msgDump()
    {
        VeldaLiaLog.v("      - SOS Qualifer  : ");
        VeldaLiaLog.v("      - User          : " + mUserId
                + "      - Qualifier          : " + mSOSQualifier);
    }


    @Override
    public void readBuffer(ByteBuffer buffer)
    {
        mSOSQualifyObjVersion = buffer.get();
        if (mSOSQualifyObjVersion == SOS_QUALIFY_OBJ_V1)
            readBufferv1(buffer);
        else
        {
            VeldaLiaLog.e("      - UKNOWN VERSION  : ");
        }
    }


    public void readBufferv1(ByteBuffer buffer)
    {
        mUserId = buffer.getInt();
        // The qualifier follows the user id, the same order writeBuffer uses.
        mSOSQualifier = buffer.get();
    }

    @Override
    public void writeBuffer(ByteBuffer buffer)
    {
        buffer.put(SOS_QUALIFY_OBJ_CurentVersion);
        buffer.putInt(mUserId);
        buffer.put(mSOSQualifier);
    }
}
