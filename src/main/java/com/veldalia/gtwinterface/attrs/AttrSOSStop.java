/*
 * Records which user stopped an SOS, as a user id written after a version byte, five bytes in all.
 * The stored version does not affect output, since writeBuffer always writes the current version
 * constant. readBuffer reads the id only for version 1.
 */
package com.veldalia.gtwinterface.attrs;

import com.veldalia.utils.VeldaLiaLog;

import java.nio.ByteBuffer;

public class AttrSOSStop extends Attr
{
    public static final byte SOS_STOP_OBJ_V1            = 0x01;
    public static final byte SOS_STOP_OBJ_CurrentVersion = SOS_STOP_OBJ_V1;


    private byte mSOSStopObjVersion = 0;
    private int  mUserId = 0;


    /**
     * Copies both fields, so the copy reports the same version as its source.
     */
    public AttrSOSStop(AttrSOSStop s)
    {
        mSOSStopObjVersion = s.version();
        mUserId            = s.userId();
    }

    public AttrSOSStop()
    {
    }

    public byte version()
    {
        return mSOSStopObjVersion;
    }

    public int userId()
    {
        return mUserId;
    }


    public void version(byte p)
    {
        mSOSStopObjVersion = p;
    }

    public void userId(int p)
    {
        mUserId = p;
    }


    @Override
    public int length()
    {
        return 1+4;
    }


    @Override
    public void msgDump()
    {
        VeldaLiaLog.v("      - SOS Stop  : ");
        VeldaLiaLog.v("      - User          : " + mUserId);
    }


    @Override
    public void readBuffer(ByteBuffer buffer)
    {
        mSOSStopObjVersion = buffer.get();
        if (mSOSStopObjVersion == SOS_STOP_OBJ_V1)
            readBufferV1(buffer);
        else
        {
            // The id bytes stay unread here, so further parsing of the buffer starts at them.
            VeldaLiaLog.e("      - UKNOWN VERSION  : ");
        }
    }


    public void readBufferV1(ByteBuffer buffer)
    {
        mUserId = buffer.getInt();
    }

    @Override
    public void writeBuffer(ByteBuffer buffer)
    {
        buffer.put(SOS_STOP_OBJ_CurrentVersion);
        buffer.putInt(mUserId);
    }
}
