/*
 * Decodes the team-management response that lists the caller's communities. readBuffer reads a
 * one-byte count and then that many AttrCommunityMember records, appending each to mCommunityList.
 * communityList exposes that list, and dump logs it. length gives the encoded size as the count
 * byte plus one fixed-size record per entry.
 */
package com.veldalia.gtwinterface.messages.team;

import com.veldalia.gtwinterface.MessageIds;
import com.veldalia.gtwinterface.attrs.AttrCommunityMember;
import com.veldalia.gtwinterface.messages.AbsMsgResp;
import com.veldalia.utils.VeldaLiaLog;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Provides response for get community list.
 */
public class MsgGetMyCommunityListResp extends AbsMsgResp
{
    /**
     * Only add calls grow this list and nothing clears it, so running readBuffer twice on one
     * instance keeps both sets of entries.
     */
    private List<AttrCommunityMember> mCommunityList = new ArrayList<>();

    public  MsgGetMyCommunityListResp()
    {
        serviceId = MessageIds.Service.SVC_TEAM_MNGT;
        messageId = MessageIds.Message.MSG_GET_COMMLIST_RESP;
    }

    public void addCommunity(AttrCommunityMember community)
    {
        // Adds a new AttrCommunityMember built from the argument, not the argument object itself.
        mCommunityList.add(new AttrCommunityMember(community));
    }

    public List<AttrCommunityMember> communityList()
    {
        // Returns the live list rather than a copy, so changes made by callers show up in length
        // and dump.
        return mCommunityList;
    }

    @Override
    public void dump()
    {
        VeldaLiaLog.v("    MsgGetMyCommunityListResp  :");

        if (mCommunityList.isEmpty())
        {
            VeldaLiaLog.v("    - Empty, No community");
        }
        else
        {
            VeldaLiaLog.v("    - Communities in list :" + mCommunityList.size());
            for (AttrCommunityMember attr : mCommunityList)
                attr.msgDump();
        }
    }

    @Override
    public int length()
    {
        // Each record has the same size, so three entries with a record size of R give 3R, and the
        // added 1 covers the leading count byte.
        int len = mCommunityList.size() * AttrCommunityMember.staticLength();
        len += 1;
        return len;
    }

    @Override
    public void readBuffer(ByteBuffer buffer)
    {
        // The count is one unsigned byte, so values from 0x80 upward count up to 255 entries.
        int size = buffer.get() & 0xFF;
        // A count of zero reads only the count byte; otherwise each record advances the buffer by
        // its own length.
        for (int i = 0; i < size; i++)
        {
            AttrCommunityMember attr = new AttrCommunityMember();
            attr.readBuffer(buffer);
            mCommunityList.add(attr);
        }
    }
}
