/*
 * Carries the reason an SOS ended as one byte, written after a version byte for two bytes in all,
 * which is what length reports. The reason holds AlertEndReason.UNDEFINED's value until
 * setEndReason or readBuffer changes it.
 */
package com.veldalia.gtwinterface.attrs;

import com.veldalia.gtwinterface.enums.AlertEndReason;
import com.veldalia.utils.VeldaLiaLog;

import java.nio.ByteBuffer;

public class AttrSOSEnd extends Attr
{

    private static final byte SOS_END_OBJ_V1 = 0x01;

    private static final byte SOS_END_OBJ_CURRENT_VER = SOS_END_OBJ_V1;


    private byte mSOSEndReason = AlertEndReason.UNDEFINED.getValue();


    @Override
    public int length()
    {
        return 2;
    }



    @Override
    public void msgDump()
    {
        VeldaLiaLog.v("    - AttrSOSEnd  : ");
        VeldaLiaLog.v("       - SOS End reason   : " + mSOSEndReason);
    }

    @Override
    public void readBuffer(ByteBuffer buffer)
    {

        // The version is only checked here, not stored. For anything other than 1 it is logged and
        // the reason byte is left unread.
        byte objVer = buffer.get();
        if (objVer != SOS_END_OBJ_V1)
        {
            VeldaLiaLog.e("AttrSOSEnd.readBuffer - object version unknown : " + objVer);
        }
        else
        {
            readObjV1(buffer);
        }
    }

    public void readObjV1(ByteBuffer buffer)
    {
        mSOSEndReason = buffer.get();

    }

    public void setEndReason(AlertEndReason p)
    {
        mSOSEndReason = p.getValue();
    }

    @Override
    public void writeBuffer(ByteBuffer buffer)
    {
        buffer.put(SOS_END_OBJ_CURRENT_VER);
        buffer.put(mSOSEndReason);

    }
}
