/*
 * Decodes the team-management response that carries four lists of AttrSecurityRole records: alert,
 * crisis, incident and channel rules. readBuffer reads each list in that fixed order as a
 * four-byte count followed by that many records. length mirrors this layout to give the encoded
 * size. The getters return the live lists, and dump logs each list in the same order as it is
 * read.
 */
package com.veldalia.gtwinterface.messages.team;

import com.veldalia.gtwinterface.MessageIds;
import com.veldalia.gtwinterface.attrs.AttrSecurityRole;
import com.veldalia.gtwinterface.messages.AbsMsgResp;
import com.veldalia.utils.VeldaLiaLog;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Provides response for get my security rules.
 */
public class MsgGetMySecurityRulesResp3 extends AbsMsgResp
{
    /**
     * These four lists are filled only by readBuffer, which appends without clearing, so a reused
     * instance accumulates entries.
     */
    private List<AttrSecurityRole> mAlertRulesList = new ArrayList<>();
    private List<AttrSecurityRole> mCrisisRulesList = new ArrayList<>();
    private List<AttrSecurityRole> mIncidentRulesList = new ArrayList<>();
    private List<AttrSecurityRole> mChannelRulesList = new ArrayList<>();

    public  MsgGetMySecurityRulesResp3()
    {
        serviceId = MessageIds.Service.SVC_TEAM_MNGT;
        messageId = MessageIds.Message.MSG_GET_SECURITYRULES_RESP_3;
    }

    public List<AttrSecurityRole> alertRulesList()
    {
        return mAlertRulesList;
    }

    public List<AttrSecurityRole> channelRulesList()
    {
        return mChannelRulesList;
    }

    public List<AttrSecurityRole> crisisRulesList()
    {
        return mCrisisRulesList;
    }

    @Override
    public void dump()
    {
        VeldaLiaLog.v("    MsgGetMySecurityRulesResp3  :");

        // Each list is logged with its size and then each entry via msgDump, or with a single "No
        // ... rules" line when it is empty.
        if (mAlertRulesList.isEmpty())
        {
            VeldaLiaLog.v("    - No alert rules");
        }
        else
        {
            VeldaLiaLog.v("    - Alert Rules in list : " + mAlertRulesList.size());
            for (AttrSecurityRole attr : mAlertRulesList)
                attr.msgDump();
        }

        if (mCrisisRulesList.isEmpty())
        {
            VeldaLiaLog.v("    - No crisis rules");
        }
        else
        {
            VeldaLiaLog.v("    - Crisis Rules in list : " + mCrisisRulesList.size());
            for (AttrSecurityRole attr : mCrisisRulesList)
                attr.msgDump();
        }

        if (mIncidentRulesList.isEmpty())
        {
            VeldaLiaLog.v("    - No incident rules");
        }
        else
        {
            VeldaLiaLog.v("    - Incident Rules in list : " + mIncidentRulesList.size());
            for (AttrSecurityRole attr : mIncidentRulesList)
                attr.msgDump();
        }

        if (mChannelRulesList.isEmpty())
        {
            VeldaLiaLog.v("    - No channel rules");
        }
        else
        {
            VeldaLiaLog.v("    - Channel Rules in list : " + mChannelRulesList.size());
            for (AttrSecurityRole attr : mChannelRulesList)
                attr.msgDump();
        }
    }

    public List<AttrSecurityRole> incidentRulesList()
    {
        return mIncidentRulesList;
    }

    @Override
    public int length()
    {
        // the four 4-byte list counts add up to 8 + 4 + 4 bytes
        int len = (mAlertRulesList.size() * AttrSecurityRole.staticLength()) + 8;
        // With 2 alert, 1 crisis, 0 incident and 3 channel rules and a record size of R, the total
        // is (2R+8)+(R+4)+4+3R = 6R+16.
        len += (mCrisisRulesList.size() * AttrSecurityRole.staticLength()) + 4;
        len += (mIncidentRulesList.size() * AttrSecurityRole.staticLength()) + 4;
        len += (mChannelRulesList.size() * AttrSecurityRole.staticLength());
        return len;
    }

    @Override
    public void readBuffer(ByteBuffer buffer)
    {
        // The count is a signed four-byte value, so a negative count makes the loop read no
        // records. The four blocks must be read in the sender's order because only their position
        // tells them apart.
        int size = buffer.getInt();

        for (int i = 0; i < size; i++)
        {
            AttrSecurityRole attr = new AttrSecurityRole();
            attr.readBuffer(buffer);
            mAlertRulesList.add(attr);
        }

        size = buffer.getInt();

        for (int i = 0; i < size; i++)
        {
            AttrSecurityRole attr = new AttrSecurityRole();
            attr.readBuffer(buffer);
            mCrisisRulesList.add(attr);
        }

        size = buffer.getInt();

        for (int i = 0; i < size; i++)
        {
            AttrSecurityRole attr = new AttrSecurityRole();
            attr.readBuffer(buffer);
            mIncidentRulesList.add(attr);
        }

        size = buffer.getInt();

        for (int i = 0; i < size; i++)
        {
            AttrSecurityRole attr = new AttrSecurityRole();
            attr.readBuffer(buffer);
            mChannelRulesList.add(attr);
        }
    }
}
