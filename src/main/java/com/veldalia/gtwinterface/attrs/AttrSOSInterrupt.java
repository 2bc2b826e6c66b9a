/*
 * Records who interrupted an SOS and why, as a user id int and a reason byte written after a
 * version byte, 1 + 4 + 1 = 6 bytes. readBuffer keeps the version it read and parses only version
 * 1. writeBuffer always writes the current version constant.
 */
package com.veldalia.gtwinterface.attrs;

import com.veldalia.gtwinterface.enums.AlertEndReason;
import com.veldalia.utils.VeldaLiaLog;

import java.nio.ByteBuffer;

public class AttrSOSInterrupt extends Attr
{
    public static final byte SOS_INTERRUPT_OBJ_V1        = 0x01;
    public static final byte SOS_INTERRUPT_OBJ_CurrentVersion = SOS_INTERRUPT_OBJ_V1;


    private int  mUserId                 = 0;
    private byte mSOSInterruptReason     = 0;
    private byte mSOSInterruptObjVersion = 0;

    @Override
    public int length()
    {
        // The terms are not in wire order (version, int, reason), but the sum is the same six
        // bytes.
        return 4+1+1;
    }


    @Override
    public void msgDump()
    {
        VeldaLiaLog.v("      - SOS Interrupt  : ");
        VeldaLiaLog.v("        - User          : " + mUserId
                + "        - InterruptReason     : " + mSOSInterruptReason);
    }


    @Override
    public void readBuffer(ByteBuffer buffer)
    {
        mSOSInterruptObjVersion = buffer.get();
        if (mSOSInterruptObjVersion == SOS_INTERRUPT_OBJ_V1)
            readBufferV1(buffer);
        else
        {
            VeldaLiaLog.e("      - UKNOWN VERSION  : ");
        }
    }


    public void readBufferV1(ByteBuffer buffer)
    {
        // The int is read in the buffer's current byte order, which must match the order used when
        // it was written.
        mUserId              = buffer.getInt();
        mSOSInterruptReason  = buffer.get();
    }

    @Override
    public void writeBuffer(ByteBuffer buffer)
    {
        buffer.put(SOS_INTERRUPT_OBJ_CurrentVersion);
        buffer.putInt(mUserId);
        buffer.put(mSOSInterruptReason);
    }


    /**
     * Stores only the numeric value of the AlertEndReason, and no getter returns it.
     */
    public void sosInterruptReason(AlertEndReason p)
    {
        mSOSInterruptReason = p.getValue();
    }

    public int userId()
    {
        return mUserId;
    }

    public void userId(int p)
    {
        mUserId = p;
    }
}
