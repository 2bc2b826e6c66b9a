/*
 * Decodes the gateway's fixed-size reply to an SDS request. readBuffer reads seven fields in a set
 * order from a ByteBuffer into the private fields, and the getters and dump read them back. The
 * result byte becomes an SdsResult through fromId. length reports the byte count that readBuffer
 * consumes.
 */
package com.veldalia.gtwinterface.messages.event;

import com.veldalia.gtwinterface.MessageIds;
import com.veldalia.gtwinterface.messages.AbsMsgResp;
import com.veldalia.utils.VeldaLiaLog;

import java.nio.ByteBuffer;

/**
 * SDS Response GTW API
 */
public class MsgSDSResp extends AbsMsgResp
{
    /**
     * Maps each wire result byte to a named outcome, and holds the byte in resultId.
     */
    public enum SdsResult
    {
        SDS_RESULT_UNDEFINED((byte)0x00),
        SDS_RESULT_SUCCESS((byte)0x01),
        SDS_RESULT_UNAUTHORIZED((byte)0x02),
        SDS_RESULT_UNKNOWNDEST((byte)0x03),
        SDS_RESULT_DBERROR((byte)0x04),
        SDS_RESULT_DBUNAVAILABLE((byte)0x05),
        SDS_RESULT_MEDIAERROR((byte)0x06),
        SDS_RESULT_UNKNOWN((byte)0x64);

        private final byte resultId;

        SdsResult(byte resultId)
        {
            this.resultId = resultId;
        }

        /**
         * Scans values() one by one, so the lookup is a short linear search. Any byte not listed
         * (for example 0x07) returns SDS_RESULT_UNKNOWN, the same as 0x64 itself.
         */
        public static SdsResult fromId(byte id)
        {
            for (SdsResult r:SdsResult.values())
            {
                if (r.resultId == id)
                {
                    return r;
                }
            }
            return SDS_RESULT_UNKNOWN;
        }

    }

    /**
     * Constructor
     */
    public MsgSDSResp()
    {
        this.serviceId  = MessageIds.Service.SVC_EVENT_MNGT;
        this.messageId  = MessageIds.Message.MSG_SDS_RESP;
    }

    //
    // Public methods
    /**
     * dump(): Trace the contents to the log
     */
    @Override
    public void dump()
    {
        VeldaLiaLog.v(
                "    " + "MsgSDSResp" + " :" +
                        "\n" + "    - " + "SDS Local ID" + "  : " + this.mSDSLocalId +
                        "\n" + "    - " + "Result" + "        : " + this.mResult
        );

        VeldaLiaLog.v(
                "    - " + "Event Id" + "      : " + this.mEventId +
                        "\n" + "    - " + "Crisis context Id" + "   : " + this.mCrisisCtxId +
                        "\n" + "    - " + "SOS context Id" + "      : " + this.mSosCtxId +
                        "\n" + "    - " + "Incident context Id" + " : " + this.mIncidentCtxId +
                        "\n" + "    - " + "Channel Rule Id" + "     : " + this.mChannelRuleId
        );
    }

    /**
     * readBuffer(): Parse a received message's buffer and extract the info
     */
    @Override
    public void readBuffer(ByteBuffer b)
    {
        // Each get advances the buffer position, so these reads must stay in wire order. The
        // buffer needs at least 41 remaining bytes, or a get throws BufferUnderflowException
        // partway through.
        this.mSDSLocalId = b.getInt();

        byte result = b.get();
        // An unrecognised result byte never fails parsing. It is stored as SDS_RESULT_UNKNOWN
        // instead.
        this.mResult = SdsResult.fromId(result);

        this.mEventId = b.getLong();

        this.mCrisisCtxId = b.getLong();

        this.mSosCtxId = b.getLong();

        this.mChannelRuleId = b.getInt();

        this.mIncidentCtxId = b.getLong();
    }

    /**
     * length(): Return the total length of this message's part
     *
     * @return int: The size to allocate buffer
     */
    @Override
    public int length()
    {
        // 4 + 1 + 8 + 8 + 8 + 4 + 8 = 41 bytes: local id, result, event id, three context ids,
        // channel rule id. Keep this in step with readBuffer.
        return (4 + 1 + 8 + 8 + 8 + 4 + 8);
    }

    public long eventId()
    {
        return this.mEventId;
    }

    public int getChannelRuleId()
    {
        return this.mChannelRuleId;
    }

    public long getCrisisCtxId()
    {
        return this.mCrisisCtxId;
    }

    public long getIncidentCtxId()
    {
        return this.mIncidentCtxId;
    }

    public long getSosCtxId()
    {
        return this.mSosCtxId;
    }

    public SdsResult result()
    {
        return this.mResult;
    }

    public int sdsLocalId()
    {
        return this.mSDSLocalId;
    }

    //
    // Private members
    private int mSDSLocalId = 0;
    /**
     * Stays at this value until readBuffer runs, so result() before parsing returns UNKNOWN.
     */
    private SdsResult mResult = SdsResult.SDS_RESULT_UNKNOWN;
    private long mEventId = 0;
    private long mCrisisCtxId = 0;
    private long mSosCtxId = 0;
    private int mChannelRuleId = 0;
    private long mIncidentCtxId = 0;
}
