/*
 * Decodes a list of alert rule responder statuses. readBuffer reads one count byte, then reads
 * that many AttrAlertRuleResponderStatusV2 entries and appends each to the list. length() counts
 * the byte plus each entry's own length, and responderStatusNum reports the count as unsigned.
 */
package com.veldalia.gtwinterface.messages.team;

import com.veldalia.gtwinterface.MessageIds;
import com.veldalia.gtwinterface.attrs.AttrAlertRuleResponderStatusV2;
import com.veldalia.gtwinterface.messages.AbsMsgResp;
import com.veldalia.utils.VeldaLiaLog;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class MsgGetMyAlertRulesResponderStatusResp2 extends AbsMsgResp {
	private List<AttrAlertRuleResponderStatusV2>	mResponderStatusList;
	private byte											mResponderStatusNum;
	
	public MsgGetMyAlertRulesResponderStatusResp2() {
		mResponderStatusList = new ArrayList<> ();
		mResponderStatusNum  = 0; 
		
		this.serviceId = MessageIds.Service.SVC_TEAM_MNGT;
		this.messageId = MessageIds.Message.MSG_GET_ALERTRULES_RESPSTATUS_RESP2;

	}
	@Override
	public void dump() {
		VeldaLiaLog.v("    MsgGetMyAlertRulesResponderStatusResp2  :" );

		if ( mResponderStatusList.isEmpty() ) {
			VeldaLiaLog.v("    - Empty, No responder status" );
		}
		else {
			VeldaLiaLog.v("    - Responder status in list : " + mResponderStatusList.size() );

			for (AttrAlertRuleResponderStatusV2 responderStatus : mResponderStatusList) {					
				responderStatus.msgDump();
			}
		}
	}

	@Override
	public int length() {
		int l = 1; // responderStatusNum
		
		// The sum runs over the entries actually in the list, not over mResponderStatusNum, so
		// after more than one read the two can differ.
		for (AttrAlertRuleResponderStatusV2 responderStatus : mResponderStatusList) {					
			l += responderStatus.length();
		}
		
		return l;
	}
	
	@Override
	public void readBuffer(ByteBuffer buffer) {
		mResponderStatusNum = buffer.get();
		
		// The count byte is read as unsigned, 0 to 255. The list is
		// not cleared first, so entries accumulate.
		for(int i=0;i<(mResponderStatusNum & 0xFF);i++) {
			AttrAlertRuleResponderStatusV2 responderStatus = new AttrAlertRuleResponderStatusV2();
			
			responderStatus.readBuffer(buffer);
			mResponderStatusList.add(responderStatus);
		}
		
 	}
	public List<AttrAlertRuleResponderStatusV2> responderStatusList() {
		return mResponderStatusList;
	}

	public int responderStatusNum() {
		// Masking makes the count unsigned; for example a stored byte of -56 is returned as 200.
		return mResponderStatusNum & 0xFF;
	}
}
