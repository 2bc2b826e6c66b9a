/*
 * Holds the start of an SOS: a trigger mode byte and an initial location. On the wire it is a
 * version byte, the trigger mode, then the AttrLocation bytes. readBuffer checks the version byte
 * and parses the rest only for version 1. writeBuffer always writes the current version constant,
 * whatever mSOSBeginObjVersion holds.
 */
package com.veldalia.gtwinterface.attrs;

import com.veldalia.utils.VeldaLiaLog;

import java.nio.ByteBuffer;

public class AttrSOSBegin extends Attr
{
    public static final byte SOS_BEGIN_OBJ_V1        = 0x01;
    public static final byte SOS_BEGIN_OBJ_CurentVersion = SOS_BEGIN_OBJ_V1;

    private byte mSOSTriggerMode         = 0;
    private byte mSOSBeginObjVersion     = 0;

    private AttrLocation mLoc = new AttrLocation();


    /**
     * Copies the two byte fields but shares the source's AttrLocation object, so changing the
     * location through either instance affects both.
     */
    public AttrSOSBegin(AttrSOSBegin sos)
    {
        mSOSBeginObjVersion = sos.sOSBeginObjVersion();
        mSOSTriggerMode = sos.sOSTriggerMode();
        mLoc  = sos.initialLocation();
    }

    public AttrSOSBegin()
    {
    }

    public byte sOSBeginObjVersion()
    {
        return mSOSBeginObjVersion;
    }

    public byte sOSTriggerMode()
    {
        return mSOSTriggerMode;
    }

    public AttrLocation initialLocation()
    {
        return mLoc;
    }

    public void sOSBeginObjVersion(byte p)
    {
        mSOSBeginObjVersion = p;
    }

    public void sOSTriggerMode(byte p)
    {
        mSOSTriggerMode = p;
    }

    public void initialLocation(AttrLocation p)
    {
        mLoc = p;
    }


    @Override
    public int length()
    {
        // One byte for the version plus one for the trigger mode, then however many bytes the
        // location reports.
        return 2 + mLoc.length();
    }


    @Override
    public void msgDump()
    {
        VeldaLiaLog.v("      - SOS Begin  : ");
        VeldaLiaLog.v("      - TriggerMode          : " + mSOSTriggerMode);

        mLoc.msgDump();
    }


    @Override
    public void readBuffer(ByteBuffer buffer)
    {
        mSOSBeginObjVersion = buffer.get();
        if (mSOSBeginObjVersion == SOS_BEGIN_OBJ_V1)
            readBufferv1(buffer);
        else
        {
            // With an unknown version only the version byte is consumed, so the buffer stays at
            // the trigger-mode byte and the trigger mode and location keep their previous values.
            VeldaLiaLog.e("      - UKNOWN VERSION  : ");
        }
    }



    public void readBufferv1(ByteBuffer buffer)
    {
        mSOSTriggerMode = buffer.get();
        mLoc.readBuffer(buffer);

    }

    @Override
    public void writeBuffer(ByteBuffer buffer)
    {
        buffer.put(SOS_BEGIN_OBJ_CurentVersion);
        buffer.put(mSOSTriggerMode);
        mLoc.writeBuffer(buffer);

    }
}
