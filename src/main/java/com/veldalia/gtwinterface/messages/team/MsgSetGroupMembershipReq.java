/*
 * Encodes the team-management request that creates or updates one user's membership in a group.
 * writeBuffer puts three ints (request, group and user ids) followed by seven single bytes (user
 * status, read, write and admin rights, and three spare rights). That is 19 bytes, the value
 * length returns. Every byte field starts at its UNCHANGED constant, so any field the caller never
 * sets is sent as 0x09 for status or 0x02 for a right. The setters accept any byte and do not
 * check it against the constants.
 */
package com.veldalia.gtwinterface.messages.team;

import logtext.LogTextBuilder;

import app.serialization.AppendHelper;

import logging.DumpLogger;

import com.veldalia.gtwinterface.MessageIds;
import com.veldalia.gtwinterface.messages.AbsMsgReq;

import java.nio.ByteBuffer;

/**
 * Provides request to create/update user group membership information.
 */
public class MsgSetGroupMembershipReq extends AbsMsgReq
{
    /**
     * Status values for the user-status byte; the numbering is not contiguous, and UNCHANGED is
     * 0x09.
     */
    public static final byte GROUPCOMP_STATUS_UNDEFINED = 0x00;
    public static final byte GROUPCOMP_STATUS_ACTIVE = 0x03;
    public static final byte GROUPCOMP_STATUS_SUSPENDED = 0x04;
    public static final byte GROUPCOMP_STATUS_DELETED = 0x05;
    public static final byte GROUPCOMP_STATUS_UNCHANGED = (byte)0x09;

    /**
     * Values for each of the six right bytes, written one per byte.
     */
    public static final byte GROUPCOMP_RIGHT_UNSET = 0x00;
    public static final byte GROUPCOMP_RIGHT_SET = 0x01;
    public static final byte GROUPCOMP_RIGHT_UNCHANGED = 0x02;

    /**
     * The three ids default to 0 until their setters are called.
     */
    private int  mRequestId = 0;
    private int  mGroupId = 0;
    private int  mUserId = 0;
    private byte mUserStatus = GROUPCOMP_STATUS_UNCHANGED;
    private byte mReadRight = GROUPCOMP_RIGHT_UNCHANGED;
    private byte mWriteRight = GROUPCOMP_RIGHT_UNCHANGED;
    private byte mAdminRight = GROUPCOMP_RIGHT_UNCHANGED;
    private byte mSpareRight1 = GROUPCOMP_RIGHT_UNCHANGED;
    private byte mSpareRight2 = GROUPCOMP_RIGHT_UNCHANGED;
    private byte mSpareRight3 = GROUPCOMP_RIGHT_UNCHANGED;

    public  MsgSetGroupMembershipReq()
    {
        serviceId = MessageIds.Service.SVC_TEAM_MNGT;
        messageId = MessageIds.Message.MSG_SET_GROUPMEMBER_REQ;
    }

    public byte adminRight()
    {
        return mAdminRight;
    }

    public void adminRight(byte adminRight)
    {
        this.mAdminRight = adminRight;
    }

    @Override
    public void dump()
    {
        // The text is built from the innermost call outward. Each AppendHelper.append adds the
        // value for the label already in the builder and then the next label, so each value sits
        // one argument after its label. A new field needs one more wrapping append call plus a
        // label.
        DumpLogger.write(
                AppendHelper.append(
                AppendHelper.append(
                AppendHelper.append(
                AppendHelper.append(
                AppendHelper.append(
                AppendHelper.append(
                AppendHelper.append(
                AppendHelper.append(
                AppendHelper.append(
                        LogTextBuilder.start("      - MsgSetGroupMembershipReq  : ", "          RequestId : "),
                        mRequestId, "          GroupId : "),
                        mGroupId, "          UserId : "),
                        mUserId, "          UserStatus : "),
                        mUserStatus, "          ReadRight : "),
                        mReadRight, "          WriteRight : "),
                        mWriteRight, "          AdminRight : "),
                        mAdminRight, "          SpareRight1 : "),
                        mSpareRight1, "          SpareRight2 : "),
                        mSpareRight2, "          SpareRight3 : "),
                mSpareRight3
        );
    }

    public int groupId()
    {
        return mGroupId;
    }

    @Override
    public int length()
    {
        // Must equal the bytes writeBuffer puts, so adding or removing a field means changing both
        // places.
        return 19; // 3x4 + 7X1;
    }

    public byte readRight()
    {
        return mReadRight;
    }

    public int requestId()
    {
        return mRequestId;
    }

    public byte spareRight1()
    {
        return mSpareRight1;
    }

    public byte spareRight2()
    {
        return mSpareRight2;
    }

    public byte spareRight3()
    {
        return mSpareRight3;
    }

    public int userId()
    {
        return mUserId;
    }

    public byte userStatus()
    {
        return mUserStatus;
    }

    @Override
    public void writeBuffer(ByteBuffer buffer)
    {
        // The order of the puts defines the layout on the wire, and the ints use the buffer's
        // current byte order.
        buffer.putInt(mRequestId);
        buffer.putInt(mGroupId);
        buffer.putInt(mUserId);
        buffer.put(mUserStatus);
        buffer.put(mReadRight);
        buffer.put(mWriteRight);
        buffer.put(mAdminRight);
        buffer.put(mSpareRight1);
        buffer.put(mSpareRight2);
        buffer.put(mSpareRight3);
    }

    public byte writeRight()
    {
        return mWriteRight;
    }

    public void groupId(int groupId)
    {
        this.mGroupId = groupId;
    }

    public void readRight(byte readRight)
    {
        this.mReadRight = readRight;
    }

    public void requestId(int requestId)
    {
        this.mRequestId = requestId;
    }

    public void spareRight1(byte spareRight1)
    {
        this.mSpareRight1 = spareRight1;
    }

    public void spareRight2(byte spareRight2)
    {
        this.mSpareRight2 = spareRight2;
    }

    public void spareRight3(byte spareRight3)
    {
        this.mSpareRight3 = spareRight3;
    }

    public void userId(int userId)
    {
        this.mUserId = userId;
    }

    /**
     * No range check is made here; a byte outside the status constants is written as given.
     */
    public void userStatus(byte userStatus)
    {
        this.mUserStatus = userStatus;
    }

    public void writeRight(byte writeRight)
    {
        this.mWriteRight = writeRight;
    }
}
