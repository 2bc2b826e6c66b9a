/*
 * Encodes an outgoing transmit-on request. The caller sets context id, channel id, type and two
 * timestamps, and writeBuffer emits them as a fixed 29-byte body. Both timestamps are stored as
 * given and converted with convertTimeFromLinuxToWindows only while writing. The fields and dump
 * therefore show the unconverted values.
 */
package com.veldalia.gtwinterface.messages.call;

import com.veldalia.gtwinterface.MessageIds;
import com.veldalia.gtwinterface.messages.AbsMsgReq;
import com.veldalia.utils.VeldaLiaAppContext;
import com.veldalia.utils.VeldaLiaLog;

import java.nio.ByteBuffer;
import java.util.Date;

public class MsgTxOnReq2 extends AbsMsgReq {

    private long mContextId = 0;
    private int mChannelId = 0;
    private byte mType = 0;
    /**
     * Setters store both times exactly as passed; no conversion happens until writeBuffer.
     */
    private long mDateTime = 0;
    private long mValidityDateTime = 0;

    public MsgTxOnReq2() {
        super();
        serviceId = MessageIds.Service.SVC_CALL_MNGT;
        messageId = MessageIds.Message.MSG_TX_ON_REQ2;
    }

    public void channelId(int aChannelId) {
        mChannelId = aChannelId;
    }

    public void contextId(long aContextId) {
        mContextId = aContextId;
    }

    public void dateTime(long aDateTime) {
        mDateTime = aDateTime;
    }

    @Override
    public void dump() {
        String str = "    MsgTxOnReq2 :";
        String t = "     - ";
        str = str + t + "Context Id : "+mContextId;
        str = str + t + "Channel Id : "+mChannelId;
        str = str + t + "Type : "+mType;
        str = str + t + "Date Time : " + mDateTime + " (" + new Date(mDateTime) + ")";
        VeldaLiaLog.v(str);
        str = t + "Validity Date Time : " + mValidityDateTime + " (" + new Date(mValidityDateTime) + ")";
        VeldaLiaLog.v(str);
    }

    @Override
    public int length() {
        // 8 (context id) + 4 (channel) + 1 (type) + 8 + 8 (two times) = 29.
        return 29;
    }

    public void type(byte aType) {
        mType = aType;
    }

    public void validityDateTime(long aValidityDateTime) {
        mValidityDateTime = aValidityDateTime;
    }

    @Override
    public void writeBuffer(ByteBuffer aBuffer) {
        aBuffer.putLong(mContextId);
        aBuffer.putInt(mChannelId);
        aBuffer.put(mType);
        // Conversion is applied to the value being written each time; the stored fields are not
        // changed.
        aBuffer.putLong(VeldaLiaAppContext.convertTimeFromLinuxToWindows(mDateTime));
        aBuffer.putLong(VeldaLiaAppContext.convertTimeFromLinuxToWindows(mValidityDateTime));
    }
}
