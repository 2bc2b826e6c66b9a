/*
 * Parses the server's answer to the log collection request. readBuffer reads the destination email
 * and then one result byte, and result() turns that byte into a ClientLogCollectionResult. Until
 * readBuffer runs, the result reports INTERNALERROR and the email is empty.
 */
package com.veldalia.gtwinterface.messages.team;

import logtext.LogTextBuilder;

import app.serialization.ByteArraySerializer;

import com.veldalia.gtwinterface.MessageIds;
import com.veldalia.gtwinterface.attrs.AttrWString;
import com.veldalia.gtwinterface.messages.AbsMsgResp;
import com.veldalia.utils.VeldaLiaLog;

import java.nio.ByteBuffer;

public class MsgClientLogCollectionResp extends AbsMsgResp {
	
	public enum ClientLogCollectionResult {
		CLIENT_LOG_COLLECTION_RESULT_SUCCESS((byte) 0),
		CLIENT_LOG_COLLECTION_RESULT_INTERNALERROR((byte) 1),
		CLIENT_LOG_COLLECTION_RESULT_INVALIDPARAMS((byte) 2),
		
		CLIENT_LOG_COLLECTION_RESULT_UNKNOWN((byte) 100);
		
		private byte resultId;
		
		private ClientLogCollectionResult(byte id) {
			resultId = id;
		}
		
		/**
		 * Scans the values one by one; any byte that matches no declared id, for example 7, maps
		 * to UNKNOWN, so an unexpected server code is reported rather than thrown.
		 */
		public static ClientLogCollectionResult fromId(byte id) {
			for (ClientLogCollectionResult possibleResult : ClientLogCollectionResult.values() ) {
				if (possibleResult.resultId == id) {
					return possibleResult;
				}
			}
			return CLIENT_LOG_COLLECTION_RESULT_UNKNOWN;
		}
		
		public static byte resultIdOf(ClientLogCollectionResult result) {
			return result.resultId;
		}
	}
	
	private AttrWString mDestinationEmail;
	
	private byte mResultId;
	
	public MsgClientLogCollectionResp() {
		// A response that was never read reports INTERNALERROR rather than SUCCESS.
		mResultId = ClientLogCollectionResult.resultIdOf(ClientLogCollectionResult.CLIENT_LOG_COLLECTION_RESULT_INTERNALERROR);
		mDestinationEmail=new AttrWString();
		
		serviceId = MessageIds.Service.SVC_TEAM_MNGT;
		messageId = MessageIds.Message.MSG_CLIENT_LOG_COLLECTION_RESP;
	}

	public String destinationEmail(){
		return mDestinationEmail.string();
	}

	@Override
	public void dump() {
		StringBuilder builder = LogTextBuilder.logAndStart("Message MSG_CLIENT_LOG_COLLECTION_RESP :",
						"- Destination Email : ");
		// Both the enum name and the raw byte are logged, so an unmatched code shows as UNKNOWN
		// with its real value in brackets.
		VeldaLiaLog.v(ByteArraySerializer.appendAttr(mDestinationEmail, builder, "- Result            : ")
				.append(result().name())
				.append("[").append(mResultId).append("]").toString());
	}

	@Override
	public int length() {
		int l = 0;
		
		l += mDestinationEmail.length();
		// One byte for the result id, matching the single get in readBuffer.
		l += 1;
		
		return l;
	}

	@Override
	public void readBuffer(ByteBuffer buffer) {
		mDestinationEmail.readBuffer(buffer);
		mResultId = buffer.get();
	}

	public ClientLogCollectionResult result() {
		return ClientLogCollectionResult.fromId(mResultId);
	}

}
