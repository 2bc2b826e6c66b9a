/*
 * Describes a user's security role as two object ids, a rule and a group, followed by a status
 * byte and a role byte. The layout has no version byte and a fixed size. So staticLength works
 * without an instance, and length just returns it. readBuffer and writeBuffer go through the
 * fields in the same order, and that order is the wire format.
 */
package com.veldalia.gtwinterface.attrs;

import com.veldalia.utils.VeldaLiaLog;

import java.nio.ByteBuffer;

public class AttrSecurityRole extends Attr
{
    private AttrObjectId mRuleObjectId = new AttrObjectId();

    private AttrObjectId mGroupObjectId = new AttrObjectId();

    private byte mUserStatus;

    private byte mUserRole;


    /**
     * Two AttrObjectId blocks plus one byte each for status and role.
     */
    public static int staticLength()
    {
        return AttrObjectId.staticLength() + AttrObjectId.staticLength() + 1 + 1;
    }

    @Override
    public int length()
    {
        return staticLength();
    }

    public AttrObjectId getRuleObjectId()
    {
        return mRuleObjectId;
    }

    /**
     * Replaces the held reference. The getters return these same objects, so callers can also
     * change them in place.
     */
    public void setRuleObjectId(AttrObjectId p)
    {
        mRuleObjectId = p;
    }

    public AttrObjectId getGroupObjectId()
    {
        return mGroupObjectId;
    }

    public void setGroupObjectId(AttrObjectId p)
    {
        mGroupObjectId = p;
    }

    public byte getUserStatus()
    {
        return mUserStatus;
    }

    // A user status of 3 means the user is active
    public boolean isUserActive()
    {
        return mUserStatus == 3;
    }

    public void setUserStatus(byte p)
    {
        mUserStatus = p;
    }

    public byte getUserRole()
    {
        return mUserRole;
    }

    public void setUserRole(byte p)
    {
        mUserRole = p;
    }

    @Override
    public void msgDump()
    {
        VeldaLiaLog.v("      - AttrSecurityRole  : ");
        VeldaLiaLog.v("        - ruleObjectId         : " + mRuleObjectId.dumpLine());
        VeldaLiaLog.v("        - groupObjectId        : " + mGroupObjectId.dumpLine());
        VeldaLiaLog.v("        - userStatus           : " + mUserStatus +  "        - userRole             : " + mUserRole);
    }

    @Override
    public void readBuffer(ByteBuffer buffer)
    {
        // The rule id must be read before the group id. Swapping the two calls would exchange the
        // ids without any error.
        mRuleObjectId.readBuffer(buffer);
        mGroupObjectId.readBuffer(buffer);
        mUserStatus = buffer.get();
        mUserRole = buffer.get();
    }

    @Override
    public void writeBuffer(ByteBuffer buffer)
    {
        mRuleObjectId.writeBuffer(buffer);
        mGroupObjectId.writeBuffer(buffer);
        buffer.put(mUserStatus);
        buffer.put(mUserRole);
    }
}
