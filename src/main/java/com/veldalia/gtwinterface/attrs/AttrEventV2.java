/*
 * Holds one event record and converts it to and from a ByteBuffer wire form, with length() giving
 * the byte count that writeBuffer produces. readBuffer and writeBuffer walk the fields in the same
 * order: the id, the event and validity times, the type, the user and community ids, the
 * parameters, the receive, read and unconcerned times, then the deleted-event ids behind an int
 * count, and last the medias. Every timestamp is kept in Linux form in memory and converted with
 * VeldaLiaAppContext on each read and write. The owner value lives in memory only and is not part
 * of the wire form.
 */
package com.veldalia.gtwinterface.attrs;

import logtext.LogTextBuilder;

import app.serialization.AppendHelper;

import com.veldalia.utils.VeldaLiaAppContext;
import com.veldalia.utils.VeldaLiaLog;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import async.LongAppender;

public class AttrEventV2 extends Attr
{
    /**
     * Equals 172,800,000 ms, which is two days; the product stays below the int limit of
     * 2,147,483,647.
     */
    private static final int MAX_EVENT_AGE_FOR_NOTIFICATION = 24 * 60 * 60 * 1000 * 2;  //ms

    private long            mEventId        = 0;
    private long            mEventDateTime  = 0;
    private long            mValidityDateTime  = 0;
    private int             mType           = 0;
    private AttrObjectId    mUser           = new AttrObjectId();
    private AttrObjectId    mCommunity      = new AttrObjectId();
    private AttrString      mParameters     = new AttrString();
    /**
     * Ids of deleted events; on the wire they are an int count followed by one 8-byte long per id.
     */
    private List<Long>      mDeletedEvents  = new ArrayList<>();
    private AttrList        mMedias         = new AttrList(AttrMedia.class);
    private long            mReceiveDateTime    = 0;
    private long            mReadDateTime       = 0;
    private long    mUnconcernedDateTime  = 0;
    private int     mOwner                  = 0;

    public AttrEventV2()
    {
    }


    /**
     * The two object ids and the deleted-event list become new objects here, so adding ids to this
     * copy's list later does not touch the source's list; parameters and medias are filled through
     * their set methods.
     */
    public AttrEventV2(AttrEventV2 other)
    {
        mEventId        = other.mEventId;
        mEventDateTime  = other.mEventDateTime;
        mValidityDateTime= other.mValidityDateTime;
        mType           = other.mType;
        mUser           = new AttrObjectId(other.mUser);
        mCommunity      = new AttrObjectId(other.mCommunity);
        mParameters.set(other.mParameters);
        mDeletedEvents  = new ArrayList<>(other.mDeletedEvents);
        mMedias.set(other.mMedias.get());
        mReceiveDateTime= other.mReceiveDateTime;
        mReadDateTime   = other.mReadDateTime;
        mUnconcernedDateTime = other.mUnconcernedDateTime;
        mOwner          = other.mOwner;
    }

    public AttrObjectId communityId()
    {
        return mCommunity;
    }

    /**
     * Returns the live list, so callers that add or remove ids change what writeBuffer will send.
     */
    public List<Long>   deletedEvents()
    {
        return mDeletedEvents;
    }


    public long eventDateTime()
    {
        return mEventDateTime;
    }

    public long eventId()
    {
        return mEventId;
    }

    @Override
    public int length()
    {
        // The fixed fields take 56 bytes: five 8-byte longs, one 8-byte id and two 4-byte ints.
        // The two object ids, the parameters, the deleted ids and the medias are added on top; for
        // example, 3 deleted ids add 24 bytes after the 4-byte count. Owner is not counted, which
        // matches writeBuffer.
        int res = 0;

        res += 8;                               // Event id
        res += 8;                               // Date Time of the event
        res += 8;                               // Event Validity Date Time
        res += 4;                               // type
        res += AttrObjectId.staticLength();     // User
        res += AttrObjectId.staticLength();     // Community
        res += mParameters.length();            // Parameters
        res += 4;                               // Number of deleted events
        res += 8 * mDeletedEvents.size();       // deleted events.
        res += mMedias.length();                   // Number of medias and medias
        res += 8;                               // Reception Date Time
        res += 8;                               // Read Date Time
        res += 8;                               // Unconcerned Date Time

        return res;
    }

    /**
     * True when at least one media entry was read or set.
     */
    public boolean  mediaFileAttached()
    {
        boolean result = !mMedias.get().isEmpty();
        return result;
    }

    public List<AttrMedia>          medias()
    {
        return mMedias.get();
    }


    @Override
    public void    msgDump()
    {
        VeldaLiaLog.v(LongAppender.append(LogTextBuilder.build("    - Event  : ", "       - Event Id                  : "), mEventId, "       - Event Date Time           : ").append(mEventDateTime).append(" (").append(new Date(mEventDateTime).toString()).append(")").toString());
        // A zero validity time is logged as infinite validity instead of being formatted as a
        // date.
        if (mValidityDateTime == 0)
            VeldaLiaLog.v("       - Event Validity Date Time  : 0 (infinite validity)");
        else
            VeldaLiaLog.v("       - Event Validity Date Time  : " + mValidityDateTime + " (" + new Date(mValidityDateTime).toString() + ")");
        VeldaLiaLog.v(AppendHelper.append(new StringBuilder("       - Type                      : "), mType, "       - User                      : ").append(mUser.dumpLine()).toString());
        VeldaLiaLog.v("       - Community                 : " + mCommunity.dumpLine());
        VeldaLiaLog.v("       - Parameters                : " + mParameters.string());
        VeldaLiaLog.v("       - Deleted events            : " + deletedEvents().size() + " event(s)");
        for (Long deletedEvent: deletedEvents())
            VeldaLiaLog.v("            - Event id : " + deletedEvent);
        VeldaLiaLog.v("       - Medias                    : " + medias().size() + " media(s)");
        for (AttrMedia media: medias())
            VeldaLiaLog.v("            - " + media.dumpLine());

        VeldaLiaLog.v("       - Receive Date Time         : " + mReceiveDateTime + " (" + new Date(mReceiveDateTime).toString() + ")");
        VeldaLiaLog.v("       - Read Date Time            : " + mReadDateTime + " (" + new Date(mReadDateTime).toString() + ")");
        VeldaLiaLog.v("       - Unconcerned Date Time     : " + mUnconcernedDateTime + " (" + new Date(mUnconcernedDateTime).toString() + ")");
    }

    public int      owner()
    {
        return mOwner;
    }

    public AttrString   parameters()
    {
        return mParameters;
    }

    @Override
    public void readBuffer(ByteBuffer     buffer)
    {
        mEventId        = buffer.getLong();
        mEventDateTime  = VeldaLiaAppContext.convertTimeFromWindowsToLinux(buffer.getLong());
        mValidityDateTime = VeldaLiaAppContext.convertTimeFromWindowsToLinux(buffer.getLong());
        mType           = buffer.getInt();
        mUser.readBuffer(buffer);
        mCommunity.readBuffer(buffer);
        mParameters.readBuffer(buffer);
        // On the wire the three tracking timestamps come before the deleted-event list, even
        // though length() lists them last; only the total matters there.
        mReceiveDateTime= VeldaLiaAppContext.convertTimeFromWindowsToLinux(buffer.getLong());
        mReadDateTime     = VeldaLiaAppContext.convertTimeFromWindowsToLinux(buffer.getLong());
        mUnconcernedDateTime = VeldaLiaAppContext.convertTimeFromWindowsToLinux(buffer.getLong());
        // A zero or negative count reads no ids. Ids are appended to the current list without
        // clearing it, so reading twice into one object accumulates entries.
        int nb = buffer.getInt();

        for (int i = 0; i < nb; ++i)
            mDeletedEvents.add(buffer.getLong());

        mMedias.readBuffer(buffer);
    }

    public long readDateTime()
    {
        return mReadDateTime;
    }


    public long receiveDateTime()
    {
        return mReceiveDateTime;
    }


    public int type()
    {
        return mType;
    }

    public long unconcernedDateTime()
    {
        return mUnconcernedDateTime;
    }


    public AttrObjectId userId()
    {
        return mUser;
    }

    public long validityDateTime()
    {
        return mValidityDateTime;
    }

    @Override
    public void writeBuffer(ByteBuffer     buffer)
    {
        // Mirrors readBuffer step for step; changing the order here without the same change in
        // readBuffer breaks decoding of every field that follows.
        buffer.putLong(mEventId);
        buffer.putLong(VeldaLiaAppContext.convertTimeFromLinuxToWindows(mEventDateTime));
        buffer.putLong(VeldaLiaAppContext.convertTimeFromLinuxToWindows(mValidityDateTime));
        buffer.putInt(mType);
        mUser.writeBuffer(buffer);
        mCommunity.writeBuffer(buffer);
        mParameters.writeBuffer(buffer);
        buffer.putLong(VeldaLiaAppContext.convertTimeFromLinuxToWindows(mReceiveDateTime));
        buffer.putLong(VeldaLiaAppContext.convertTimeFromLinuxToWindows(mReadDateTime));
        buffer.putLong(VeldaLiaAppContext.convertTimeFromLinuxToWindows(mUnconcernedDateTime));
        buffer.putInt(mDeletedEvents.size());

        for (long event : mDeletedEvents)
            buffer.putLong(event);

        mMedias.writeBuffer(buffer);
    }


    /**
     * Sets the receive time only while it is still 0, so the first non-zero value wins; passing 0
     * leaves the field open for a later call.
     */
    public void receiveDateTime(long date)
    {
        if (mReceiveDateTime == 0)
        {
            mReceiveDateTime = date;
        }
    }
}
