/*
 * Decodes the one-byte response to an update-active-alert-rule request. readBuffer stores the raw
 * byte in mResultId. result maps that byte to the nested enum through fromId, and dump logs both
 * the mapped name and the raw value.
 */
package com.veldalia.gtwinterface.messages.team;

import logtext.LogTextBuilder;

import com.veldalia.gtwinterface.MessageIds;
import com.veldalia.gtwinterface.messages.AbsMsgResp;
import com.veldalia.utils.VeldaLiaLog;

import java.nio.ByteBuffer;

/**
 * Provides response for update team active alert rule .
 */
public class MsgUpdateActiveAlertRuleResp extends AbsMsgResp
{
    /**
     * Starts at the UNKNOWN id (100), so result returns UNKNOWN until readBuffer sets a received
     * value.
     */
    private byte mResultId = UpdateActiveAlertRuleResult.idOf(UpdateActiveAlertRuleResult.UPDATE_ACTIVE_ALERT_RULE_RESULT_UNKNOWN);

    public MsgUpdateActiveAlertRuleResp()
    {
        serviceId = MessageIds.Service.SVC_TEAM_MNGT;
        messageId = MessageIds.Message.MSG_UPDATE_ACTIVE_ALERT_RULE_RESP;
    }

    @Override
    public void dump()
    {
        // Logs the mapped name together with the raw byte; a received 7 logs
        // UPDATE_ACTIVE_ALERT_RULE_RESULT_UNKNOWN[7].
        VeldaLiaLog.v(LogTextBuilder.start("    MsgUpdateActiveAlertRuleResp :", "    - Result       : ").append(result().name()).append("[").append(mResultId).append("]").toString());
    }

    public UpdateActiveAlertRuleResult result()
    {
        return UpdateActiveAlertRuleResult.fromId(mResultId);
    }

    @Override
    public int length()
    {
        // Byte.SIZE is 8 bits, so 8 / 8 gives the single result byte.
        return Byte.SIZE / 8; // 1 Byte
    }

    @Override
    public void readBuffer(ByteBuffer buffer)
    {
        // The raw byte is kept even when it matches no constant, so dump can still show the
        // received value.
        mResultId = buffer.get();
    }

    public enum UpdateActiveAlertRuleResult
    {
        UPDATE_ACTIVE_ALERT_RULE_RESULT_UNDEFINED((byte) 0x00),
        UPDATE_ACTIVE_ALERT_RULE_RESULT_SUCCESS((byte) 0x01),
        UPDATE_ACTIVE_ALERT_RULE_RESULT_UNAUTHORIZED((byte) 0x02),
        UPDATE_ACTIVE_ALERT_RULE_RESULT_DBERROR((byte) 0x03),
        UPDATE_ACTIVE_ALERT_RULE_RESULT_DBUNAVAILABLE((byte) 0x04),
        UPDATE_ACTIVE_ALERT_RULE_RESULT_UNKNOWN((byte) 100);

        private byte resultId;

        UpdateActiveAlertRuleResult(byte resultId)
        {
            this.resultId = resultId;
        }

        /**
         * Scans the constants in order and returns the first whose id matches. Any other byte, for
         * example 0x05, maps to UNKNOWN, so an unmatched code and a received 100 look the same.
         */
        public static UpdateActiveAlertRuleResult fromId(byte id)
        {
            for(UpdateActiveAlertRuleResult e: values())
            {
                if(e.resultId == id)
                {
                    return e;
                }
            }

            return UPDATE_ACTIVE_ALERT_RULE_RESULT_UNKNOWN;
        }

        /**
         * Gives the wire byte for a constant, the inverse of fromId for the defined ids.
         */
        public static byte idOf(UpdateActiveAlertRuleResult s)
        {
            return s.resultId;
        }
    }

}
