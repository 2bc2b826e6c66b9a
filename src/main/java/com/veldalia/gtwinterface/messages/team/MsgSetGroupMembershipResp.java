/*
 * Decodes the team-management response to a set-group-membership request. readBuffer reads, in
 * order, a four-byte request id, a one-byte result code and an AttrGroupMember record. The record
 * is read into the instance already held in mGroupMembership. length reports 5 plus that record's
 * own length. dump turns the result code into a text line and then logs the membership.
 */
package com.veldalia.gtwinterface.messages.team;

import logtext.LogTextBuilder;

import logging.DumpLogger;

import com.veldalia.gtwinterface.MessageIds;
import com.veldalia.gtwinterface.attrs.AttrGroupMember;
import com.veldalia.gtwinterface.messages.AbsMsgResp;
import com.veldalia.utils.VeldaLiaLog;

import java.nio.ByteBuffer;

/**
 * Provides response for request to set group membership.
 * with attribute AttrGroupMember.
 */
public class MsgSetGroupMembershipResp extends AbsMsgResp
{
    /**
     * Result codes compared in dump; UNDEFINED has no case of its own there and is logged as
     * Unknown.
     */
    public static final byte SET_GROUPMEMBERSHIP_RESULT_UNDEFINED = 0x00;
    public static final byte SET_GROUPMEMBERSHIP_RESULT_SUCCESS = 0x01;
    public static final byte SET_GROUPMEMBERSHIP_RESULT_UNAUTHORIZED = 0x02;
    public static final byte SET_GROUPMEMBERSHIP_RESULT_UNKNOWNMEMBERSHIP = 0x03;
    public static final byte SET_GROUPMEMBERSHIP_RESULT_INVALID = 0x04;
    public static final byte SET_GROUPMEMBERSHIP_RESULT_DBERROR = 0x05;
    public static final byte SET_GROUPMEMBERSHIP_RESULT_DBUNAVAILABLE = 0x06;

    private int mRequestId = 0;
    /**
     * Holds 0, the UNDEFINED code, until readBuffer stores the received byte.
     */
    private byte mResult = 0;
    /**
     * readBuffer fills this object in place. The setter replaces it, and a null value would make
     * length, dump and readBuffer throw NullPointerException.
     */
    private AttrGroupMember mGroupMembership = new AttrGroupMember();

    public  MsgSetGroupMembershipResp()
    {
        serviceId = MessageIds.Service.SVC_TEAM_MNGT;
        messageId = MessageIds.Message.MSG_SET_GROUPMEMBER_RESP;
    }

    @Override
    public void dump()
    {
        DumpLogger.write(LogTextBuilder.start("    MsgSetGroupMembershipResp :", "    - Request ID  : "), mRequestId);

        // UNDEFINED and any code not listed here reach the default branch, which logs at error
        // level instead of verbose.
        switch (mResult)
        {
            case SET_GROUPMEMBERSHIP_RESULT_SUCCESS:
                VeldaLiaLog.v("    - Result        : Success");
                break;

            case SET_GROUPMEMBERSHIP_RESULT_UNAUTHORIZED:
                VeldaLiaLog.v("    - Result        : Rejected - unauthorized");
                break;

            case SET_GROUPMEMBERSHIP_RESULT_UNKNOWNMEMBERSHIP:
                VeldaLiaLog.v("    - Result        : Rejected - unknown membership");
                break;

            case SET_GROUPMEMBERSHIP_RESULT_INVALID:
                VeldaLiaLog.v("    - Result        : Rejected - invalid");
                break;

            case SET_GROUPMEMBERSHIP_RESULT_DBERROR:
                VeldaLiaLog.v("    - Result        : Rejected - Database error");
                break;

            case SET_GROUPMEMBERSHIP_RESULT_DBUNAVAILABLE:
                VeldaLiaLog.v("    - Result        : Rejected - Database Unavailable");
                break;

            default:
                VeldaLiaLog.e("    - Result        : Unknown");
                break;
        }

        VeldaLiaLog.v("    - Group membership      : ");
        mGroupMembership.msgDump();
    }

    public AttrGroupMember groupMembership()
    {
        return mGroupMembership;
    }

    public void groupMembership(AttrGroupMember groupMembership)
    {
        this.mGroupMembership = groupMembership;
    }

    @Override
    public int length()
    {
        // Four bytes of request id plus one result byte give 5; a membership record of 20 bytes
        // would make the total 25.
        return 5 + mGroupMembership.length();
    }

    @Override
    public void readBuffer(ByteBuffer buffer)
    {
        // Fields must be read in this order because the membership record follows the result byte
        // directly.
        mRequestId = buffer.getInt();
        mResult = buffer.get();
        mGroupMembership.readBuffer(buffer);
    }

    public int requestId()
    {
        return mRequestId;
    }

    public void requestId(int requestId)
    {
        this.mRequestId = requestId;
    }

    public byte result()
    {
        return mResult;
    }

    public void result(byte result)
    {
       this.mResult = result;
    }
}
