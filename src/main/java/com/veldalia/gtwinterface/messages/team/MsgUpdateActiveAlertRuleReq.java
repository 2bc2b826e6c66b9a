/*
 * Encodes the team-management request that updates a team's active alert rule. writeBuffer puts a
 * flag byte followed by two four-byte ids, the alert rule id and the geographic area id, which
 * makes the 9 bytes that length reports. The setters only store values, and dump logs the three
 * fields over two lines.
 */
package com.veldalia.gtwinterface.messages.team;

import logtext.LogTextBuilder;

import app.serialization.AppendHelper;

import logging.DumpLogger;

import com.veldalia.gtwinterface.MessageIds;
import com.veldalia.gtwinterface.messages.AbsMsgReq;
import com.veldalia.utils.VeldaLiaLog;

import java.nio.ByteBuffer;

/**
 * Provides request to update a team active alert rule.
 */
public class MsgUpdateActiveAlertRuleReq extends AbsMsgReq
{
    /**
     * Both ids start at 0 until their setters are called.
     */
    private static final int DEFAULT_ID = 0;

    private boolean mHasActiveAlertRule = false;
    private int mAlertRuleId = DEFAULT_ID;
    private int mGeographicAreaId = DEFAULT_ID;

    public  MsgUpdateActiveAlertRuleReq()
    {
        serviceId = MessageIds.Service.SVC_TEAM_MNGT;
        messageId = MessageIds.Message.MSG_UPDATE_ACTIVE_ALERT_RULE_REQ;
    }


    public int alertRuleId() {
        return mAlertRuleId;
    }

    @Override
    public void dump()
    {
        VeldaLiaLog.v(LogTextBuilder.start("    MsgUpdateActiveAlertRuleReq :", "    - Has Active Alert Rule : ").append(mHasActiveAlertRule).toString());
        DumpLogger.write(AppendHelper.append(new StringBuilder("    - Alert Rule Id         : "), mAlertRuleId, "    - Geographic Area Id    : "), mGeographicAreaId);
    }


    public int geographicAreaId() {
        return mGeographicAreaId;
    }

    public boolean hasActiveAlertRule() {
        return mHasActiveAlertRule;
    }


    @Override
    public int length() {
        // One flag byte plus two four-byte ints gives 1 + 4 + 4 = 9.
        return 9;
    }


    @Override
    public void writeBuffer(ByteBuffer buffer)
    {
        // The boolean goes out as the byte 1 for true and 0 for false.
        buffer.put((byte)(mHasActiveAlertRule ? 1 : 0));
        buffer.putInt(mAlertRuleId);
        buffer.putInt(mGeographicAreaId);
    }


    public void alertRuleId(int alertRuleId) {
        this.mAlertRuleId = alertRuleId;
    }


    public void geographicAreaId(int geographicAreaId) {
        this.mGeographicAreaId = geographicAreaId;
    }


    public void hasActiveAlertRule(boolean hasActiveAlertRule) {
        this.mHasActiveAlertRule = hasActiveAlertRule;
    }
}
