/*
 * Wraps one typed frame: a header of frame id, timestamp, one-byte type and int type id, followed
 * by a payload attribute chosen by the type. readBuffer reads the header, picks the payload class
 * from the type code and lets that payload read the rest, while writeBuffer writes the header and
 * then passes on to whatever payload is set. readDataFromBinFile checks a leading int tag before
 * the same parsing. The typed accessors return the payload cast to its class only when the type
 * code matches, and null otherwise.
 */
package com.veldalia.gtwinterface.attrs;

import logtext.LogTextBuilder;

import app.serialization.AppendHelper;

import logging.DumpLogger;

import com.veldalia.utils.VeldaLiaAppContext;
import com.veldalia.utils.VeldaLiaLog;

import java.nio.ByteBuffer;
import java.util.Date;

public class AttrFrame extends Attr
{
    /**
     * Checked only by readDataFromBinFile; writeBuffer never writes it.
     */
    private static  final   int         FRAME_TAG           = 0x11223344;

    private         int                 mFrameId            = 0;
    private         long                mFrameDateTime      = 0;
    private         byte                mFrameType          = 0;
    private         int                 mFrameTypeId        = 0;
    /**
     * Stays null until readBuffer recognises the type or sosFrameData sets it; length, msgDump and
     * writeBuffer log an error instead of failing when it is null.
     */
    private         Attr                mFrameData          = null;


    public      AttrFrame()
    {
    }

    /**
     * Returns null unless the type code is -76. The cast assumes the payload set for that type is
     * an AttrFollowUpReport, and throws ClassCastException otherwise.
     */
    public AttrFollowUpReport   followUpReport()
    {
        AttrFollowUpReport report = null;

        if (mFrameType == -76)      // FollowUp report frame
        {
            report = (AttrFollowUpReport) mFrameData;
        }

        return report;
    }

    public            long      frameDateTime()
    {
        return mFrameDateTime;
    }


    /**
     * Widens the stored int id to long.
     */
    public long     frameId()
    {
        return mFrameId;
    }

    public byte     frameType()
    {
        return mFrameType;
    }


    public      int frameTypeId()
    {
        return mFrameTypeId;
    }

    @Override
    public int      length()
    {
        // The header takes 4 + 8 + 1 + 4 = 17 bytes; the payload length is added on top, or
        // nothing when the payload is null.
        int res = 0;

        res += 4;                           // Frame Id
        res += 8;                           // Frame Date Time
        res += 1;                           // Frame Type
        res += 4;                           // Frame Type Id

        if (mFrameData != null)
            res += mFrameData.length();     // Frame data
        else
            VeldaLiaLog.e("AttrFrame.length - Error : The Frame data is null");

        return res;
    }


    @Override
    public void     msgDump()
    {
        Date date = new Date(mFrameDateTime);

        VeldaLiaLog.v(AppendHelper.append(LogTextBuilder.build("      AttrFrame :", "        - Frame Id         : "), mFrameId, "        - Frame DateTime   : ").append(mFrameDateTime).append(" (").append(date.toString()).append(")").toString());
        DumpLogger.dump(AppendHelper.append(new StringBuilder("        - Frame Type       : "), mFrameType, "        - Frame Type Id    : "), mFrameTypeId);

        // Names the type code in the log; the payload dump follows.
        switch (mFrameType)
        {
            case 20:        VeldaLiaLog.v("        - Frame Type       : SOS_FRAME_AUDIOFRAME"); break;
            case -26:       VeldaLiaLog.v("        - Frame Type       : TX_END_FRAME"); break;
            case -76:       VeldaLiaLog.v("        - Frame Type       : FOLLOWUP_FRAME_REPORT"); break;
            case -86:       VeldaLiaLog.v("        - Frame Type       : PLAN_FRAME_BEGIN"); break;
            case -106:      VeldaLiaLog.v("        - Frame Type       : SURVEY_FRAME_ANSWER"); break;
            case -116:      VeldaLiaLog.v("        - Frame Type       : CRISIS_FRAME_ACTION_REPORT");  break;
            case 25:        VeldaLiaLog.v("        - Frame Type       : SOS_FRAME_MUXED_AUDIOFRAME"); break;
            default:        VeldaLiaLog.e("        - Frame Type       : Unknown"); break;
        }


        if (mFrameData != null)
            mFrameData.msgDump();
        else
            VeldaLiaLog.e("        - AttrSOSFrame.dump - Error : The SOS Frame data is null");
    }

    public AttrPlanBegin        planBegin()
    {
        AttrPlanBegin planBegin = null;

        if (mFrameType == -86)      // Plan begin frame
        {
            planBegin = (AttrPlanBegin) mFrameData;
        }

        return planBegin;
    }

    @Override
    public void     readBuffer(ByteBuffer     buffer)
    {
        mFrameId        = buffer.getInt();
        mFrameDateTime  = VeldaLiaAppContext.convertTimeFromWindowsToLinux(buffer.getLong());
        // Read as a signed byte, so wire values above 127 come out negative; for example, 180
        // reads as -76.
        mFrameType      = buffer.get();
        mFrameTypeId    = buffer.getInt();

        // The frame type selects the payload attribute to read
        switch (mFrameType)
        {
            case 20:        mFrameData = new AttrAudioFrame(); break;
            case -26:       mFrameData = new AttrTxEndFrame(); break;
            case -76:       mFrameData = new AttrFollowUpReport(); break;
            case -86:       mFrameData = new AttrPlanBegin(); break;
            case -106:      mFrameData = new AttrSurveyAnswer(); break;
            case 25:        mFrameData = new AttrMuxedAudioFrame(); break;
            // An unknown type logs and returns before the payload, leaving the buffer just past
            // the header and mFrameData unchanged.
            default:
                VeldaLiaLog.e("AttrFrame reception - Error : The Frame type is not known : " + mFrameType);
                return;
        }

        mFrameData.readBuffer(buffer);
    }


    public void            readDataFromBinFile(ByteBuffer buffer)
    {
        // The tag must come first. On a mismatch the method returns with only those 4 bytes
        // consumed and nothing parsed.
        int tag = buffer.getInt();
        if (tag != FRAME_TAG)
        {
            VeldaLiaLog.e("AttrFrame.readDataFromBinFile - Error : The Frame does not contain the 0XFF tag");
            return;
        }
        readBuffer(buffer);
    }


    public            Attr        sosFrameData()
    {
        return mFrameData;
    }


    /**
     * Changes only the type code and does not replace the payload, so the typed accessors will
     * then cast the existing payload.
     */
    public void             sosFrameType(byte type)
    {
        mFrameType = type;
    }

    public     void         sosFrameTypeId(int typeId)
    {
        mFrameTypeId = typeId;
    }


    public  AttrSurveyAnswer    surveyAnswer()
    {
        AttrSurveyAnswer   surveyAnswer = null;

        if (mFrameType == -106)     // Survey answer frame
        {
            surveyAnswer = (AttrSurveyAnswer) mFrameData;
        }

        return surveyAnswer;
    }


    @Override
    public void     writeBuffer(ByteBuffer     buffer)
    {
        // Writes the header in readBuffer's order with no leading tag, so the result parses with
        // readBuffer rather than readDataFromBinFile.
        buffer.putInt(mFrameId);
        buffer.putLong(VeldaLiaAppContext.convertTimeFromLinuxToWindows(mFrameDateTime));
        buffer.put(mFrameType);
        buffer.putInt(mFrameTypeId);

        if (mFrameData != null)
            mFrameData.writeBuffer(buffer);
        else
            VeldaLiaLog.e("AttrFrame.writeBuffer - Error : The Frame data to send is null");
    }


    public            void        frameDateTime(long date)
    {
        mFrameDateTime = date;
    }

    public void                 frameId(int frameId)
    {
        mFrameId = frameId;
    }


    public     void         sosFrameData(Attr data)
    {
        mFrameData = data;
    }


    /**
     * Copies the header fields by value but shares the same payload object, so changes to one
     * frame's payload show in the copy.
     */
    public    AttrFrame(AttrFrame other)
    {
        mFrameId        = other.mFrameId;
        mFrameDateTime  = other.mFrameDateTime;
        mFrameType      = other.mFrameType;
        mFrameTypeId    = other.mFrameTypeId;
        mFrameData      = other.mFrameData;
    }
}
