/*
 * Holds a numbered report made of follow-up field statuses and serializes it as an object version
 * byte, an int report version, a one-byte count and then each status in turn. readBuffer stores
 * the incoming object version in the same field writeBuffer uses, so a report that is read and
 * written back keeps the version it arrived with. getFieldStatus looks up a status by its string
 * id.
 */
package com.veldalia.gtwinterface.attrs;

import logtext.LogTextBuilder;

import app.serialization.AppendHelper;

import com.veldalia.utils.VeldaLiaLog;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * This attribute represents a FollowUp Report:
 * It contains an array of all the FollowUp Field status at an instant.
 */

public class AttrFollowUpReport extends Attr
{
    // This is the version returned in the output stream
    private byte FOLLOWUP_REPORT_OBJ_CURRENT_VER = 1;
    /**
     * The only object version whose payload readBuffer decodes.
     */
    private static final byte   FOLLOWUP_REPORT_OBJ_V1          = 1;

    private int mReportVersion = 0;
    private List<AttrFollowUpFieldStatus>    mFollowUpFieldStatusList = new ArrayList<>();


    public List<AttrFollowUpFieldStatus>    followUpFieldStatusList()
    {
        return mFollowUpFieldStatusList;
    }

    public byte     followUpReportVersion()
    {
        return FOLLOWUP_REPORT_OBJ_CURRENT_VER;
    }

    /**
     * Returns the first status whose id string equals the given one. With no match it returns a
     * new empty status that is not added to the list, so the result is never null.
     */
    public AttrFollowUpFieldStatus    getFieldStatus(String  id)
    {
        for (AttrFollowUpFieldStatus status : mFollowUpFieldStatusList)
        {
            if (status.id().string().equals(id))
                return status;
        }
        return new AttrFollowUpFieldStatus();
    }

    @Override
    public int  length()
    {
        // Summed as a long and narrowed at the end. For example, two statuses of 20 bytes each
        // give 1 + 4 + 1 + 40 = 46.
        long res = 0;

        res += 1;           // Version of Object
        res += 4;           // Report Version

        res += 1;           // size of field status list
        for (AttrFollowUpFieldStatus status : mFollowUpFieldStatusList)
        {
            res += status.length();
        }

        return (int) res;
    }

    @Override
    public void    msgDump()
    {
        VeldaLiaLog.v(AppendHelper.append(AppendHelper.append(LogTextBuilder.build("    - FollowUp Report                : ", "    - FollowUp Report object version : "), FOLLOWUP_REPORT_OBJ_CURRENT_VER, "    - FollowUp Report version        : "), mReportVersion, "    - FollowUp Report status number  : ").append(mFollowUpFieldStatusList.size()).toString());
        VeldaLiaLog.v("    - FollowUp Report status         : ");

        for (AttrFollowUpFieldStatus status : mFollowUpFieldStatusList)
        {
            status.msgDump();
        }
    }

    @Override
    public void     readBuffer(ByteBuffer     buffer)
    {
        // Overwrites the current version, so the version byte written later is the one received,
        // even when it is unknown.
        FOLLOWUP_REPORT_OBJ_CURRENT_VER = buffer.get();

        switch (FOLLOWUP_REPORT_OBJ_CURRENT_VER)
        {
            case FOLLOWUP_REPORT_OBJ_V1:
                readBufferv1(buffer);
                break;

            // For an unknown version only the version byte is consumed, and the list is left as it
            // was.
            default:
                VeldaLiaLog.e("      - UKNOWN VERSION  : " + FOLLOWUP_REPORT_OBJ_CURRENT_VER);
                break;
        }
    }

    public void     readBufferv1(ByteBuffer     buffer)
    {
        mReportVersion = buffer.getInt();
        // The count is a single byte, read as unsigned (0 to 255).
        int size = buffer.get() & 0xFF;

        for (int i = 0; i < size; ++i)
        {
            // Each status reads its own version byte and fields, so the statuses must follow one
            // another with no separators.
            AttrFollowUpFieldStatus  status = new AttrFollowUpFieldStatus();
            status.readBuffer(buffer);
            // Appends to the list already held rather than clearing it.
            mFollowUpFieldStatusList.add(status);
        }
    }

    public int      reportVersion()
    {
        return mReportVersion;
    }

    @Override
    public void     writeBuffer(ByteBuffer     buffer)
    {
        buffer.put(FOLLOWUP_REPORT_OBJ_CURRENT_VER);
        buffer.putInt(mReportVersion);
        // The cast keeps only the low 8 bits of the size, matching the single unsigned byte that
        // readBufferv1 reads back.
        buffer.put((byte) mFollowUpFieldStatusList.size());

        for (AttrFollowUpFieldStatus status : mFollowUpFieldStatusList)
        {
            status.writeBuffer(buffer);
        }
    }

    /**
     * Keeps the caller's list itself, not a copy.
     */
    public void    followUpFieldStatusList(List<AttrFollowUpFieldStatus> statusList)
    {
        mFollowUpFieldStatusList = statusList;
    }

    public void    followUpReportVersion(byte version)
    {
        FOLLOWUP_REPORT_OBJ_CURRENT_VER = version;
    }


    public void        reportVersion(int version)
    {
        mReportVersion = version;
    }
}
