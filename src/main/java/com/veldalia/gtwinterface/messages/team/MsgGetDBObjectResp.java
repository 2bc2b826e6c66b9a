/*
 * Decodes a database object response. The header is a result byte, an object type byte and an
 * object id. Only when the result is SUCCESS do a type-specific AttrDB payload, an unsigned
 * metadata count and that many AttrMetaData entries follow. readBuffer picks the concrete AttrDB
 * class from the type byte, reads it and hands it the object id from the header. length() and dump
 * follow the same rule and skip the payload and metadata for any other result. The setters and
 * addMetaData let code fill the message without a buffer.
 */
package com.veldalia.gtwinterface.messages.team;

import com.veldalia.gtwinterface.MessageIds;
import com.veldalia.gtwinterface.attrs.AttrDB;
import com.veldalia.gtwinterface.attrs.AttrDBAlertQualification;
import com.veldalia.gtwinterface.attrs.AttrDBAlertRuleV4;
import com.veldalia.gtwinterface.attrs.AttrDBChannelRule;
import com.veldalia.gtwinterface.attrs.AttrDBCommunity;
import com.veldalia.gtwinterface.attrs.AttrDBCrisisRuleV4;
import com.veldalia.gtwinterface.attrs.AttrDBGeographicArea;
import com.veldalia.gtwinterface.attrs.AttrDBGroup;
import com.veldalia.gtwinterface.attrs.AttrDBIncidentRuleV2;
import com.veldalia.gtwinterface.attrs.AttrDBRight;
import com.veldalia.gtwinterface.attrs.AttrDBRole;
import com.veldalia.gtwinterface.attrs.AttrDBUserV2;
import com.veldalia.gtwinterface.attrs.AttrMetaData;
import com.veldalia.gtwinterface.attrs.AttrObjectId;
import com.veldalia.gtwinterface.messages.AbsMsgResp;
import com.veldalia.utils.VeldaLiaLog;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class MsgGetDBObjectResp extends AbsMsgResp {
	/**
	 * dump names codes 1 to 5; 0 and any value outside this set are logged as Unknown at error
	 * level.
	 */
	public final static byte GETDBOBJECT_RESULT_UNDEFINED = 0;
	public final static byte GETDBOBJECT_RESULT_SUCCESS = 1;
	public final static byte GETDBOBJECT_RESULT_UNAUTHORIZED = 2;
	public final static byte GETDBOBJECT_RESULT_NOTEXISTING = 3;
	public final static byte GETDBOBJECT_RESULT_DBERROR = 4;
	public final static byte GETDBOBJECT_RESULT_DBUNAVAILABLE = 5;

	private byte mResult;
	private byte mObjectType;
	private AttrObjectId mObjectId;
	/**
	 * Stays null until readBuffer decodes a successful payload of a known type, or until the
	 * objectData setter is called.
	 */
	private AttrDB mObjectData;
	private List<AttrMetaData> mMetaDataList;

	public MsgGetDBObjectResp() {
		mResult = 0;
		mObjectType = 0;
		mObjectId = new AttrObjectId();
		mObjectData = null;
		mMetaDataList = new ArrayList<>();
		
		this.serviceId = MessageIds.Service.SVC_TEAM_MNGT;
		this.messageId = MessageIds.Message.MSG_GET_DBOBJECT_RESP;
		
	}

	public void addMetaData(AttrMetaData metaData){
		mMetaDataList.add(new AttrMetaData(metaData));
	}

	@Override
	public void dump() {
		VeldaLiaLog.v("    MsgGetDBObjectResp :");
		switch (mResult) {
		// The default branch is listed first, but it is still reached only by values without a
		// case, such as 0 or 6.
		default:
			VeldaLiaLog.e("    - Result       : Unknown");
			break;
		case 1:
			VeldaLiaLog.v("    - Result       : GETDBOBJECT_RESULT_SUCCESS");
			break;
		case 2:
			VeldaLiaLog.w("    - Result       : GETDBOBJECT_RESULT_UNAUTHORIZED");
			break;
		case 3:
			VeldaLiaLog.w("    - Result       : GETDBOBJECT_RESULT_NOTEXISTING");
			break;
		case 4:
			VeldaLiaLog.w("    - Result       : GETDBOBJECT_RESULT_DBERROR");
			break;
		case 5:
			VeldaLiaLog.w("    - Result       : GETDBOBJECT_RESULT_DBUNAVAILABLE");
			break;
		}

		VeldaLiaLog.v("    - Object Type  : " + MessageIds.getDBObjectTypeToString(mObjectType));
		VeldaLiaLog.v("    - Object Id    : " + mObjectId.dumpLine());

		// The payload and metadata are printed only for SUCCESS; every other result prints na,
		// because such a response carries no payload.
		if (mResult == GETDBOBJECT_RESULT_SUCCESS) {
			if (mObjectData != null) {
				mObjectData.msgDump();
			} else {
				VeldaLiaLog.e("MsgGetDBObjectResp.dump - Error : The object data is null");
			}
			
			if (mMetaDataList.isEmpty()) {
				VeldaLiaLog.v("    - No MetaData");				
			} else {
				VeldaLiaLog.v("    - Number of metadata : " + mMetaDataList.size());				
				for (AttrMetaData metaData : mMetaDataList) {					
					metaData.msgDump();
				}
			}
		} else {
			VeldaLiaLog.v("    - Object Data  : na");
		}
	}

	@Override
	public int length() {
		// 2 bytes cover the result and object type bytes that come before the object id.
		int l = 2 + mObjectId.length();
		if (mResult == GETDBOBJECT_RESULT_SUCCESS) {
			// A null payload adds 0 bytes and is only logged, so the total then leaves out the
			// payload.
			if (mObjectData != null) {
				l += mObjectData.length();				
			} else {
				VeldaLiaLog.e("MsgGetDBObjectResp.length - Error : The object data to send is null");
			}
			
			// One byte for the metadata count, which is present on the wire only after a
			// successful payload.
			l += 1;
			if (!mMetaDataList.isEmpty()) {
				for (AttrMetaData metaData : mMetaDataList) {
					l += metaData.length();					
				}
			}
		}
		return l;
	}
	
	public List<AttrMetaData> metaDataList() {
		return mMetaDataList;
	}

	public AttrDB objectData() {
		return mObjectData;
	}

	public AttrObjectId objectId() {
		return mObjectId;
	}

	public byte objectType() {
		return mObjectType;
	}

	@Override
	public void readBuffer(ByteBuffer buffer) {
		mResult = buffer.get();
		mObjectType = buffer.get();
		mObjectId.readBuffer(buffer);
		if (mResult == GETDBOBJECT_RESULT_SUCCESS) {
			// The type byte selects the payload class; for example 41 reads an AttrDBUserV2, and
			// 73 reads an AttrDBAlertRuleV4.
			switch (mObjectType) {
			case 10:
				mObjectData = new AttrDBCommunity();
				break;
				
			case 20:
				mObjectData = new AttrDBRole();
				break;
				
			case 30:
				mObjectData = new AttrDBRight();
				break;
				
			case 41:
				mObjectData = new AttrDBUserV2();
				break;
				
			case 50:
				mObjectData = new AttrDBGroup();
				break;
				
			case 60:
				mObjectData = new AttrDBGeographicArea();
				break;
				
			case 73:
				mObjectData = new AttrDBAlertRuleV4();
				break;
				
			case 83:
				mObjectData = new AttrDBCrisisRuleV4();
				break;
				
			case 91:
				mObjectData = new AttrDBIncidentRuleV2();
				break;
				
			case 100:
				mObjectData = new AttrDBAlertQualification();
				break;
				
			case 110:
				mObjectData = new AttrDBChannelRule();
				break;
				
			// For an unknown type the method logs and returns before reading any payload or
			// metadata, so mObjectData keeps its previous value (null on a fresh instance) and the
			// rest of the buffer stays unread.
			default:
				String error = "The object type is not known : " + (int) mObjectType;
				VeldaLiaLog.e("MsgGetDBObjectResp reception - Error : " + error);
				return;
			}

			mObjectData.readBuffer(buffer);
			// The id taken from the header is passed to the payload only after the payload's own
			// bytes have been read.
			mObjectData.attrObjectId(mObjectId);			
			
			// The count is an unsigned byte, so 0 to 255 entries are read.
			int metadataCount = buffer.get() & 0xFF;
			// Entries are appended to mMetaDataList without clearing it first, so reading twice
			// into the same instance accumulates metadata.
			for (int i=0 ; i<metadataCount ; i++) 
			{
				AttrMetaData metaData = new AttrMetaData();
				metaData.readBuffer(buffer);
				mMetaDataList.add(metaData);
			}
		}
	}

	public byte result() {
		return mResult;
	}

	public void objectData(AttrDB objectData) {
		mObjectData = objectData;
	}

	public void objectId(AttrObjectId id) {
		mObjectId = id;
	}

	public void objectType(byte objectType) {
		mObjectType = objectType;
	}

	public void result(byte result) {
		mResult = result;
	}
}
