/*
 * Holds the latest state of one follow-up field (its id, the last updating user, the update time,
 * the revision and a wide-string value) and moves it to and from a ByteBuffer behind a leading
 * version byte. writeBuffer emits whatever version the instance holds, while readBuffer accepts
 * only version 1 and then hands off to readObjV1. length() counts the version byte plus each
 * field, so it matches writeBuffer's output.
 */
package com.veldalia.gtwinterface.attrs;

import logtext.LogTextBuilder;

import app.serialization.AppendHelper;

import attrtext.AttrTextAppender;

import com.veldalia.utils.VeldaLiaAppContext;
import com.veldalia.utils.VeldaLiaLog;

import java.nio.ByteBuffer;

import async.LongAppender;

/**
 * This class represents the current status for a field in a FollowUp.
 * Structure:
 *      1. Version of object
 *      2. Id of the field.
 *      3. The last user to update the field value.
 *      4. The last datetime of the update.
 *      5. The revision.
 *      6. The value of the field.
 *
 */
public class AttrFollowUpFieldStatus    extends Attr
{
    // This is the version returned in the output stream
    private byte FOLLOWUP_FIELD_STATUS_OBJ_CURRENT_VER = 1;
    /**
     * The only version whose payload readBuffer decodes.
     */
    private static final byte   STATUS_OBJ_V1   = 1;

    private AttrString          mId                 = new AttrString();
    private AttrObjectId        mLastUpdateUser     = new AttrObjectId();
    private long                mLastUpdateDateTime = 0;
    private int                 mRevision   = 0;
    private AttrWString mValue          = new AttrWString();

    public byte     actionCurrentVersion()
    {
        return FOLLOWUP_FIELD_STATUS_OBJ_CURRENT_VER;
    }

    public AttrString  id()
    {
        return mId;
    }

    public long     lastUpdateDateTime()
    {
        return mLastUpdateDateTime;
    }

    public AttrObjectId     lastUpdateUser()
    {
        return mLastUpdateUser;
    }

    @Override
    public int  length()
    {
        int res = 0;

        res += 1;       // Version of Object
        res += mId.length();
        res += mLastUpdateUser.length();
        res += 8;       // lastUpdateDateTime
        res += 4;       // revision
        res += mValue.length();


        return res;
    }

    @Override
    public void msgDump()
    {
        VeldaLiaLog.v(LogTextBuilder.build("    - FollowUp Field Status : ", "    - Id                    : ").append(mId.string()).toString());
        VeldaLiaLog.v("    - Last Update User      : ");         mLastUpdateUser.msgDump();
        StringBuilder builder = AppendHelper.append(LongAppender.append(new StringBuilder("    - Last Update Date Time : "), mLastUpdateDateTime, "    - Revision              : "), mRevision, "    - Value                 : ");
        AttrTextAppender.appendValue(mValue, builder);
    }


    @Override
    public void readBuffer(ByteBuffer     buffer)
    {
        // The version byte is consumed but not stored; writeBuffer keeps writing the instance's
        // own current version.
        byte version = buffer.get();

        switch (version)
        {
            case    STATUS_OBJ_V1:
                readObjV1(buffer);
                break;

            // On an unknown version nothing past the version byte is read, so the fields keep
            // their previous values and the buffer is left at the start of the payload.
            default:
                VeldaLiaLog.e("readBuffer - object version unknown : " + version);
                break;
        }
    }

    /**
     * Expects the buffer to sit just after the version byte; called directly, it reads the V1
     * layout with no version check.
     */
    public void readObjV1(ByteBuffer     buffer)
    {
        mId.readBuffer(buffer);
        mLastUpdateUser.readBuffer(buffer);
        // The wire timestamp is converted to the in-memory form; writeBuffer applies the reverse
        // conversion.
        mLastUpdateDateTime = VeldaLiaAppContext.convertTimeFromWindowsToLinux(buffer.getLong());
        mRevision = buffer.getInt();
        mValue.readBuffer(buffer);
    }


    public int  revision()
    {
        return mRevision;
    }

    /**
     * This setter and the other setters store the caller's object itself, so later changes to that
     * object show up here.
     */
    public void    id(AttrString id)
    {
        mId = id;
    }


    public void    lastUpdateDateTime(long updateDateTime)
    {
        mLastUpdateDateTime = updateDateTime;
    }

    public void    lastUpdateUser(AttrObjectId user)
    {
        mLastUpdateUser = user;
    }


    public void     revision(int rev)
    {
        mRevision = rev;
    }


    public AttrWString    value()
    {
        return mValue;
    }


    @Override
    public void   writeBuffer(ByteBuffer     buffer)
    {
        buffer.put(FOLLOWUP_FIELD_STATUS_OBJ_CURRENT_VER);
        mId.writeBuffer(buffer);
        mLastUpdateUser.writeBuffer(buffer);
        buffer.putLong(VeldaLiaAppContext.convertTimeFromLinuxToWindows(mLastUpdateDateTime));
        buffer.putInt(mRevision);
        mValue.writeBuffer(buffer);
    }

    public void    value(AttrWString value)
    {
        mValue = value;
    }

    /**
     * Changes the version byte that writeBuffer emits; readBuffer still accepts only version 1.
     */
    public void    actionCurrentVersion(byte version)
    {
        FOLLOWUP_FIELD_STATUS_OBJ_CURRENT_VER = version;
    }
}
