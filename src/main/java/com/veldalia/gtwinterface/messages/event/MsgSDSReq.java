package com.veldalia.gtwinterface.messages.event;

import com.veldalia.gtwinterface.MessageIds;
import com.veldalia.gtwinterface.attrs.AttrAnswer;
import com.veldalia.gtwinterface.attrs.AttrList;
import com.veldalia.gtwinterface.attrs.AttrSDSReplyTo;
import com.veldalia.gtwinterface.attrs.AttrWString;
import com.veldalia.gtwinterface.messages.AbsMsgReq;
import com.veldalia.utils.VeldaLiaAppContext;
import com.veldalia.utils.VeldaLiaLog;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * SDS message request, sent via GTW
 */
public class MsgSDSReq extends AbsMsgReq
{
    /**
     * Unknown SDS Type.
     */
    public static final byte SDS_TYPE_UNKNOWN = 0; //!< Unknown SDS Type

    /**
     * Normal SDS.
     */
    public static final byte SDS_TYPE_NORMAL_MSG = 1; //!< Normal SDS.

    /**
     * Broadcast SDS in crisis area.
     */
    public static final byte SDS_TYPE_CRISIS_BROADCAST_MSG = 2; //!< Broadcast SDS in crisis area.

    /**
     * Bottom-up SDS in crisis area.
     */
    public static final byte SDS_TYPE_CRISIS_BOTTOMUP_MSG = 3; //!< Bottom-up SDS in crisis area.

    /**
     * Bottom-Up Answer SDS in crisis area.
     */
    public static final byte SDS_TYPE_CRISIS_BOTTOMUP_ANSWER_MSG = 4; //!< Bottom-Up Answer SDS in crisis area.

    /**
     * SOS SDS to responders.
     */
    public static final byte SDS_TYPE_SOS_RESPONDERS_MSG = 5; //!< SOS SDS to responders.

    /**
     * SOS SDS to originator.
     */
    public static final byte SDS_TYPE_SOS_TOORIGINATOR_MSG = 6; //!< SOS SDS to originator.

    /**
     * SOS SDS from originator.
     */
    public static final byte SDS_TYPE_SOS_FROMORIGINATOR_MSG = 7; //!< SOS SDS from originator.

    /**
     * Crisis security team message.
     */
    public static final byte SDS_TYPE_CRISIS_SECURITYTEAM_MSG = 8; //!< Crisis Security team message.

    /**
     * Channel security team message.
     */
    public static final byte SDS_TYPE_CHANNEL_SECURITYTEAM_MSG = 9; //!< Channel Security team message.

    /**
     * Broadcast SDS in channel area.
     */
    public static final byte SDS_TYPE_CHANNEL_BROADCAST_MSG = 10; //!< Broadcast SDS in channel area.

    /**
     * Bottom-up SDS in channel area.
     */
    public static final byte SDS_TYPE_CHANNEL_BOTTOMUP_MSG = 11; //!< Bottom-up SDS in channel area.

    /**
     * Bottom-Up Answer SDS in channel area.
     */
    public static final byte SDS_TYPE_CHANNEL_BOTTOMUP_ANSWER_MSG = 12; //!< Bottom-Up Answer SDS in channel area.

    /**
     * No area in list.
     */
    public static final byte SDS_AREA_SELECTOR_NOAREA = 0; //!< No area in list.

    /**
     * All areas of list included
     */
    public static final byte SDS_AREA_SELECTOR_ALLINCLUDED = 1; //!< All areas of list included

    /**
     * All areas of list excluded
     */
    public static final byte SDS_AREA_SELECTOR_ALLEXCLUDED = 2; //!< All areas of list excluded

    /**
     * Undefined area in list.
     */
    public static final byte SDS_AREA_SELECTOR_UNDEFINED = 3; //!< Undefined area in list.


    // Private members
    private int mSDSLocalId = 0; // Identifier for SDS, found again in the SDS response
    private long mSDSDateTime = 0; // Date/Time of the SDS (Linux time)
    private int mSDSType = 0; // SDS Type (one of SDS_TYPE_XXX)
    private long mCrisisCtxId = 0; // Crisis Context Id
    private AttrWString mSDSContent = new AttrWString(); // SDS text content
    private byte mSDSAreaSelector = 0; // Selector for list of areas (one of SDS_AREA_SELECTOR_XXX byte)
    /**
     * Sent after a one-byte count, so at most 255 entries reach the wire. Any entries beyond that
     * are dropped by writeBuffer() and not counted by length().
     */
    private List<Integer> mSDSAreaList = new ArrayList<Integer>();
    private long mSOSCtxId = 0;
    private byte mNature = 0;
    private int mChannelRuleId = 0;
    private long mIncidentCtxId = 0;
    /**
     * The count of this list goes out as a four-byte int, so it has no 255 cap. Each entry costs 8
     * bytes.
     */
    private List<Long> mAttachedMedias = new ArrayList<Long>();

    private AttrList<AttrAnswer> mAnswers = new AttrList<AttrAnswer>(AttrAnswer.class);
    private AttrSDSReplyTo mSDSReplyTo = new AttrSDSReplyTo();

    /**
     * CONSTRUCTOR
     */
    public MsgSDSReq()
    {
        // These two ids tag the request for the event management service. MsgSDSResp uses the same
        // service with the response id.
        this.serviceId  = MessageIds.Service.SVC_EVENT_MNGT;
        this.messageId  = MessageIds.Message.MSG_SDS_REQ;
    }

    public void answers(List<AttrAnswer> answers)
    {
        this.mAnswers.set(answers);
    }

    /**
     * Keeps the caller's list itself, not a copy, so later changes to it show up in the next
     * length() and writeBuffer(). It must not be null, as length() and dump() call size() on it.
     */
    public void attachedMedias(List<Long> l)
    {
        this.mAttachedMedias = l;
    }

    public void channelRuleId(int channelRuleId)
    {
        this.mChannelRuleId = channelRuleId;
    }

    public void crisisCtxId(long crisisCtxId)
    {
        this.mCrisisCtxId = crisisCtxId;
    }

    /**
     * Logs every field at verbose level. Only an area selector outside 0..2 is logged as an error.
     */
    @Override
    public void dump()
    {
        // Convert SDS time
        Date datetime = new Date(this.mSDSDateTime);

        VeldaLiaLog.v(
                "    " + "MsgSDSReq" + " :" +
                        "\n" + "    - " + "SDS Local ID" + "    : " + this.mSDSLocalId +
                        "\n" + "    - " + "SDS DateTime" + "    : " + this.mSDSDateTime + " (" + datetime.toString() + ")"
        );
        // Any value outside 0..12 is printed the same way as SDS_TYPE_UNKNOWN.
        switch (this.mSDSType)
        {
            case SDS_TYPE_UNKNOWN:
                VeldaLiaLog.v("    - SDS Type        : SDS_TYPE_UNKNOWN");
                break;

            case SDS_TYPE_NORMAL_MSG:
                VeldaLiaLog.v("    - SDS Type        : SDS_TYPE_NORMAL_MSG");
                break;

            case SDS_TYPE_CRISIS_BROADCAST_MSG:
                VeldaLiaLog.v("    - SDS Type        : SDS_TYPE_CRISIS_BROADCAST_MSG");
                break;

            case SDS_TYPE_CRISIS_BOTTOMUP_MSG:
                VeldaLiaLog.v("    - SDS Type        : SDS_TYPE_CRISIS_BOTTOMUP_MSG");
                break;

            case SDS_TYPE_CRISIS_BOTTOMUP_ANSWER_MSG:
                VeldaLiaLog.v("    - SDS Type        : SDS_TYPE_CRISIS_BOTTOMUP_ANSWER_MSG");
                break;

            case SDS_TYPE_SOS_RESPONDERS_MSG:
                VeldaLiaLog.v("    - SDS Type        : SDS_TYPE_SOS_RESPONDERS_MSG");
                break;

            case SDS_TYPE_SOS_TOORIGINATOR_MSG:
                VeldaLiaLog.v("    - SDS Type        : SDS_TYPE_SOS_TOORIGINATOR_MSG");
                break;

            case SDS_TYPE_SOS_FROMORIGINATOR_MSG:
                VeldaLiaLog.v("    - SDS Type        : SDS_TYPE_SOS_FROMORIGINATOR_MSG");
                break;

            case SDS_TYPE_CRISIS_SECURITYTEAM_MSG:
                VeldaLiaLog.v("    - SDS Type        : SDS_TYPE_CRISIS_SECURITYTEAM_MSG");
                break;

            case SDS_TYPE_CHANNEL_SECURITYTEAM_MSG:
                VeldaLiaLog.v("    - SDS Type        : SDS_TYPE_CHANNEL_SECURITYTEAM_MSG");
                break;

            case SDS_TYPE_CHANNEL_BROADCAST_MSG:
                VeldaLiaLog.v("    - SDS Type        : SDS_TYPE_CHANNEL_BROADCAST_MSG");
                break;

            case SDS_TYPE_CHANNEL_BOTTOMUP_MSG:
                VeldaLiaLog.v("    - SDS Type        : SDS_TYPE_CHANNEL_BOTTOMUP_MSG");
                break;

            case SDS_TYPE_CHANNEL_BOTTOMUP_ANSWER_MSG:
                VeldaLiaLog.v("    - SDS Type        : SDS_TYPE_CHANNEL_BOTTOMUP_ANSWER_MSG");
                break;

            default:
                VeldaLiaLog.v("    - SDS Type        : SDS_TYPE_UNKNOWN");
                break;
        }

        StringBuilder sb = new StringBuilder();
        sb.append("    - Crisis Ctx Id   : ").append(this.mCrisisCtxId).append("\n");
        sb.append("    - SOSCtxID        : ").append(this.mSOSCtxId).append("\n");
        sb.append("    - IncidentCtxId   : ").append(this.mIncidentCtxId).append("\n");
        sb.append("    - ChannelRuleId   : ").append(this.mChannelRuleId).append("\n");
        sb.append("    - nature          : ").append(this.mNature).append("\n");
        sb.append("    - SDS Content     : ");
        sb.append(this.mSDSContent.string());

        VeldaLiaLog.v(sb.toString());

        switch (this.mSDSAreaSelector)
        {
            case SDS_AREA_SELECTOR_NOAREA:
                VeldaLiaLog.v("    - Area Selector   : No Area");
                break;

            case SDS_AREA_SELECTOR_ALLINCLUDED:
                VeldaLiaLog.v("    - Area Selector   : All areas included");
                break;

            case SDS_AREA_SELECTOR_ALLEXCLUDED:
                VeldaLiaLog.v("    - Area Selector   : All areas excluded");
                break;

            // SDS_AREA_SELECTOR_UNDEFINED (3) also lands here and is reported as unknown.
            default:
                VeldaLiaLog.e("    - Area Selector   : Unknown");
                break;
        }

        VeldaLiaLog.v("    - Area List       : " + this.mSDSAreaList.size() + " areas");
        for (Integer i : this.mSDSAreaList)
            VeldaLiaLog.v("        - Area      : " + i);

        VeldaLiaLog.v("    - Attached medias : " + this.mAttachedMedias.size() + " medias");
        for (Long l : this.attachedMedias())
        {
            VeldaLiaLog.v("            - " + l);
        }

        VeldaLiaLog.v("    - Answers : " + this.answers().size() + " answers");
        for (AttrAnswer a : this.answers())
        {
            a.msgDump();
        }

        VeldaLiaLog.v("    - SDS reply to : ");
        this.mSDSReplyTo.msgDump();

    }

    /**
     * Byte size that writeBuffer() will produce, so both must change together, field by field and
     * in the same order. Example with content taking c bytes, 3 areas and 2 medias: (24 + c + 2 +
     * 12) + (25 + 16) = 79 + c, plus the answers and reply-to lengths.
     */
    @Override
    public int length()
    {
        // Normally up to 255 area (a byte would contain that number)
        byte nAreas = (byte)this.mSDSAreaList.size();

        // A plain cast wraps above 255 (256 gives 0, 300 gives 44). The count is therefore forced
        // to -1, whose unsigned value 255 caps the list.
        if (this.mSDSAreaList.size() > 255)
        {
            VeldaLiaLog.e("length Error - Too many areas in the list to send (maximum = 255) - List troncated");
            nAreas = -1;
        }

        // The area count byte is read as unsigned (0..255)
        return (4 + 8 + 4 + 8 + this.mSDSContent.length() + 1 + 1 + (nAreas & 0xFF) * 4) +
                (8 + 1 + 4 + 8 + 4 + this.mAttachedMedias.size() * 8) +
                this.mAnswers.length() + this.mSDSReplyTo.length();
    }

    public void nature(byte nature)
    {
        this.mNature = nature;
    }

    public void sdsContent(String content)
    {
        this.mSDSContent.string(content);
    }

    public void sdsDateTime(long datetime)
    {
        this.mSDSDateTime = datetime;
    }

    public void sdsLocalId(int sdsLocalId)
    {
        this.mSDSLocalId = sdsLocalId;
    }

    /**
     * Stores the given object itself, not a copy. It must not be null, since length(), dump() and
     * writeBuffer() all call into it.
     */
    public void sdsReplyTo(AttrSDSReplyTo sdsReplyTo)
    {
        this.mSDSReplyTo = sdsReplyTo;
    }

    public void sdsType(int sdsType)
    {
        this.mSDSType = sdsType;
    }

    public void sosCtxId(long sosCtxId)
    {
        this.mSOSCtxId = sosCtxId;
    }

    /**
     * Writes fields in exactly the order length() counts them, and the receiver parses this fixed
     * layout. Reordering or resizing any field breaks it. Multi-byte values follow the byte order
     * already set on b.
     */
    @Override
    public void writeBuffer(ByteBuffer b)
    {
        // Normally up to 255 area (a byte would contain that number)
        byte nAreas = (byte)this.mSDSAreaList.size();

        // Same cap as in length(): a list of 256 or more areas is sent as 255.
        if (this.mSDSAreaList.size() > 255)
        {
            VeldaLiaLog.e("writeBuffer Error - Too many areas in the list to send (maximum = 255) - List troncated");
            nAreas = -1;
        }

        // SDS Local Id
        b.putInt(this.mSDSLocalId);

        // Convert Linux UTC time to Windows UTC Time
        long winDateTime = VeldaLiaAppContext.convertTimeFromLinuxToWindows(this.mSDSDateTime);
        // Eight bytes on the wire in converted form. The field itself still holds Linux time, so
        // getters and dump() see the unconverted value.
        b.putLong(winDateTime);

        // Although the type constants are bytes, the type goes out as a four-byte int.
        b.putInt(this.mSDSType);

        b.putLong(this.mCrisisCtxId);

        this.mSDSContent.writeBuffer(b);

        // The selector byte comes before the area count and the area ids.
        b.put(this.mSDSAreaSelector);

        // Areas
        int i = 0;

        b.put(nAreas);
        for (Integer area : this.mSDSAreaList)
        {
            // Stops after 255 entries when the list was capped, keeping the written count and the
            // number of written areas in step.
            if (i >= (nAreas & 0xFF))
                break;

            // Each area takes four bytes, matching the nAreas * 4 term in length().
            b.putInt(area);
            i++;
        }

        b.putLong(this.mSOSCtxId);

        b.put(this.mNature);

        b.putInt(this.mChannelRuleId);

        b.putLong(this.mIncidentCtxId);

        // Attached medias
        b.putInt(this.mAttachedMedias.size());
        // The count above is the full list size, and every id follows as eight bytes.
        for (Long l : this.mAttachedMedias)
        {
            b.putLong(l);
        }

        // Answers and reply-to come last and size themselves. Their own length() values are what
        // length() adds for them.
        this.mAnswers.writeBuffer(b);

        this.mSDSReplyTo.writeBuffer(b);
    }

    //
    // Getters
    //
    public List<AttrAnswer> answers()
    {
        return this.mAnswers.get();
    }

    public List<Long> attachedMedias()
    {
        return this.mAttachedMedias;
    }

    public long crisisCtxId()
    {
        return this.mCrisisCtxId;
    }

    public byte nature()
    {
        return this.mNature;
    }

    public String sdsContent()
    {
        return this.mSDSContent.string();
    }

    public long sdsDateTime()
    {
        return this.mSDSDateTime;
    }

    public int sdsLocalId()
    {
        return this.mSDSLocalId;
    }

    public int sdsType()
    {
        return this.mSDSType;
    }

    public long sosCtxId()
    {
        return this.mSOSCtxId;
    }
}
