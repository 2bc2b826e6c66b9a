/*
 * Marks a user's presence in an SOS as a single user id, written as a version byte then a
 * four-byte int, five bytes in all. The version field only shows what readBuffer or the version
 * setter stored. writeBuffer ignores it and always writes the current version constant.
 */
package com.veldalia.gtwinterface.attrs;

import com.veldalia.utils.VeldaLiaLog;

import java.nio.ByteBuffer;

public class AttrSOSPresence extends Attr
{
    public static final byte SOS_PRESENCE_OBJ_V1        = 0x01;
    public static final byte SOS_PRESENCE_OBJ_CurrentVersion = SOS_PRESENCE_OBJ_V1;


    private byte mSOSPresenceObjVersion = 0;
    private int  mUserId = 0;


    /**
     * Copies both the stored version and the user id.
     */
    public AttrSOSPresence(AttrSOSPresence sos)
    {
        mSOSPresenceObjVersion = sos.version();
        mUserId                = sos.userId();
    }

    public AttrSOSPresence()
    {
    }

    public byte version()
    {
        return mSOSPresenceObjVersion;
    }

    public int userId()
    {
        return mUserId;
    }


    public void version(byte p)
    {
        mSOSPresenceObjVersion = p;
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
        VeldaLiaLog.v("      - SOS Presence  : ");
        VeldaLiaLog.v("      - User          : " + mUserId);
    }


    @Override
    public void readBuffer(ByteBuffer buffer)
    {
        mSOSPresenceObjVersion = buffer.get();
        if (mSOSPresenceObjVersion == SOS_PRESENCE_OBJ_V1)
            readBufferV1(buffer);
        else
        {
            // With an unknown version the user id is not read, and its four bytes stay in the
            // buffer.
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
        buffer.put(SOS_PRESENCE_OBJ_CurrentVersion);
        buffer.putInt(mUserId);
    }
}
