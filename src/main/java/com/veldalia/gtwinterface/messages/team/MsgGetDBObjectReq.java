/*
 * Requests a single database object by type, user language and id. Callers set the three values
 * with the setters, and writeBuffer writes them as a fixed 6-byte body.
 */
package com.veldalia.gtwinterface.messages.team;

import logtext.LogTextBuilder;

import app.serialization.AppendHelper;

import logging.DumpLogger;

import com.veldalia.gtwinterface.MessageIds;
import com.veldalia.gtwinterface.messages.AbsMsgReq;
import com.veldalia.utils.Language;
import com.veldalia.utils.VeldaLiaLog;

import java.nio.ByteBuffer;

public class MsgGetDBObjectReq extends AbsMsgReq {

	private byte mObjectType;
	private byte mUserLang;
	private int mObjectId;
	
	public MsgGetDBObjectReq() {
		mObjectType = 0;
		// The language byte is that of LANGUAGE_UNKNOWN until userLang is called.
		mUserLang = Language.LANGUAGE_UNKNOWN.getByte();
		mObjectId = 0;
		
		this.serviceId = MessageIds.Service.SVC_TEAM_MNGT;
		this.messageId = MessageIds.Message.MSG_GET_DBOBJECT_REQ;
	}
	
	@Override
	public void dump() {
		VeldaLiaLog.v(LogTextBuilder.logAndStart("    MsgGetDBObjectReq :", "    - Object Type  : ")
				.append(MessageIds.getDBObjectTypeToString(mObjectType)).toString());
		DumpLogger.logWithInt(AppendHelper.appendInt(new StringBuilder("    - User Lang    : "), mUserLang,
				"    - Object Id    : "), mObjectId);
	}

	@Override
	public int length() {
		// 6 is 1 byte of object type, plus 1 byte of language, plus the 4-byte int id, as written
		// by writeBuffer.
		return 6;
	}

	public int objectId() {
		return mObjectId;
	}

	public byte objectType() {
		return mObjectType;
	}

	public byte userLang() {
		return mUserLang;
	}

	@Override
	public void writeBuffer(ByteBuffer buffer) {
		// The write order of type, language and id is the wire layout.
		buffer.put(mObjectType);
		buffer.put(mUserLang);
		buffer.putInt(mObjectId);
	}

	public void objectId(int objectId) {
		mObjectId = objectId;
	}

	public void objectType(byte objectType) {
		mObjectType = objectType;
	}

	public void userLang(byte userLang) {
		mUserLang = userLang;
	}
}
