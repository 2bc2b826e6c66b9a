/*
 * Decodes an incoming transmit-on indication. readBuffer reads the context id, event id, channel
 * id, type byte and a timestamp, and converts the timestamp with a time helper before storing it.
 * The getters return the stored values, so dateTime() gives the converted time, not the raw wire
 * value.
 */
package com.veldalia.gtwinterface.messages.call;

import com.veldalia.gtwinterface.MessageIds;
import com.veldalia.gtwinterface.messages.AbsMsgInd;
import com.veldalia.utils.VeldaLiaAppContext;
import com.veldalia.utils.VeldaLiaLog;

import java.nio.ByteBuffer;
import java.util.Date;

public class MsgTxOnInd2 extends AbsMsgInd {
    private long mContextId = 0;
    private long mEventId = 0;
    private int mChannelId = 0;
    private byte mType = 0;
    /**
     * After readBuffer, holds the value returned by convertTimeFromWindowsToLinux rather than the
     * long read from the buffer.
     */
    private long mDateTime = 0;

    public MsgTxOnInd2() {
        super();
        serviceId = MessageIds.Service.SVC_CALL_MNGT;
        messageId = MessageIds.Message.MSG_TX_ON_IND2;
    }

    public int channelId() {
        return mChannelId;
    }

    public long contextId() {
        return mContextId;
    }

    public long dateTime() {
        return mDateTime;
    }

    @Override
    public void dump() {
        String str = "    MsgTxOnInd2 :";
        String t = "     - ";
        str = str + t + "Context Id : "+mContextId;
        str = str + t + "Event Id : "+mEventId;
        str = str + t + "Channel Id : "+mChannelId;
        str = str + t + "Type : "+mType;
        VeldaLiaLog.v(str);
        // java.util.Date reads the stored long as milliseconds since the epoch.
        Date dateString = new Date(mDateTime);
        str = t + "Date Time : " + dateString + "(" + dateString.toString() + ")";
        VeldaLiaLog.v(str);
    }

    public long eventId() {
        return mEventId;
    }

    @Override
    public int length() {
        // 8 + 8 + 4 + 1 + 8 = 29 bytes, matching the five reads in readBuffer.
        return 29;
    }

    @Override
    public void readBuffer(ByteBuffer aBuffer) {
        mContextId = aBuffer.getLong();
        mEventId = aBuffer.getLong();
        mChannelId = aBuffer.getInt();
        mType = aBuffer.get();
        mDateTime = aBuffer.getLong();
        // Overwrites the raw value, so the unconverted long is not kept anywhere in this object.
        mDateTime = VeldaLiaAppContext.convertTimeFromWindowsToLinux(mDateTime);
    }

    public byte type() {
        return mType;
    }
}
