/*
 * Stores a DB object in Realm as key columns plus one binary blob. The fromDBObject method packs
 * the object's data and metadata into that blob. The toDBObject method reverses this: it picks a
 * data class from the type code, decodes the blob, and returns null on a decode error.
 */
package com.veldalia.localdbmgr

import com.veldalia.gtwinterface.attrs.AttrDB
import com.veldalia.gtwinterface.attrs.AttrDBAlertQualification
import com.veldalia.gtwinterface.attrs.AttrDBAlertRuleV4
import com.veldalia.gtwinterface.attrs.AttrDBChannelRule
import com.veldalia.gtwinterface.attrs.AttrDBCommunity
import com.veldalia.gtwinterface.attrs.AttrDBCrisisRuleV3
import com.veldalia.gtwinterface.attrs.AttrDBGeographicArea
import com.veldalia.gtwinterface.attrs.AttrDBGroup
import com.veldalia.gtwinterface.attrs.AttrDBIncidentRuleV2
import com.veldalia.gtwinterface.attrs.AttrDBRight
import com.veldalia.gtwinterface.attrs.AttrDBRole
import com.veldalia.gtwinterface.attrs.AttrDBUser
import com.veldalia.gtwinterface.attrs.AttrMetaData
import com.veldalia.gtwinterface.attrs.AttrObjectId
import com.veldalia.utils.VeldaLiaLog
import io.realm.RealmModel
import io.realm.annotations.RealmClass
import java.nio.ByteBuffer

@RealmClass
open class DBRealmObject : RealmModel {

	/**
	 * Database id part of the object id; the change counter is kept separately.
	 */
	var objectId : Int = 0
	var objectType : Byte = 0
	var objectChangeInc : Int = 0
	var requestTimestamp : Long = 0
	/**
	 * Packed bytes in the layout written by fromDBObject.
	 */
	var data : ByteArray? = null

	companion object {

		/**
		 * These strings must match the property names declared above.
		 */
		const val ATTRIBUTE_OBJECT_ID = "objectId"
		const val ATTRIBUTE_OBJECT_TYPE = "objectType"
		const val LOGTAG = "DBRealmObject"

		fun fromDBObject(obj : DBObject) : DBRealmObject {

			val res = DBRealmObject()
			res.objectType = obj.key().objectType()
			res.objectId = obj.key().objectId().objectDbId()
			res.objectChangeInc = obj.key().objectId().objectChangeInc()
			res.requestTimestamp = obj.requestTimestamp()

			// layout: object data, metadata count, then each metadata
			val bufferSize = obj.data().length() + Integer.BYTES + obj.metaDataList().map {

				it.length()

			}.sum()

			// Sized exactly: data length 20 plus 4 plus metadata of 8 and 12 gives 44 bytes. Each
			// length() must equal the bytes writeBuffer writes, or the buffer overflows.
			val buffer = ByteBuffer.allocate(bufferSize)
			obj.data().writeBuffer(buffer)
			buffer.putInt(obj.metaDataList()?.size ?: 0)
			obj.metaDataList()?.forEach { it.writeBuffer(buffer) }
			// Because the buffer is filled to its exact capacity, the whole backing array is the
			// payload.
			res.data = buffer.array()

			return res
		}
	}

	fun toDBObject() : DBObject? {

		try {

			val res = DBObject()
			// Rebuilds the object id from the two stored columns.
			val objectId = AttrObjectId(objectId, objectChangeInc)
			res.key(DBObjectKey(objectType, objectId))
			res.requestTimestamp(requestTimestamp)

			// With no blob, the result carries only the key and timestamp.
			data?.let {

				val buffer = ByteBuffer.wrap(it)
				// the object type code selects the data class to decode
				val objectData : AttrDB? = when (objectType) {
					10.toByte() -> AttrDBCommunity()
					50.toByte() -> AttrDBGroup()
					30.toByte() -> AttrDBRight()
					20.toByte() -> AttrDBRole()
					40.toByte() -> AttrDBUser()
					60.toByte() -> AttrDBGeographicArea()
					73.toByte() -> AttrDBAlertRuleV4()
					82.toByte() -> AttrDBCrisisRuleV3()
					91.toByte() -> AttrDBIncidentRuleV2()
					100.toByte() -> AttrDBAlertQualification()
					110.toByte() -> AttrDBChannelRule()
					else -> null
				}

				// Decoding advances the buffer position to the metadata count written after the
				// object data.
				objectData?.readBuffer(buffer)
				objectData?.attrObjectId(objectId)
				res.data(objectData)

				val metaDataNb = buffer.int
				val metaDataList = mutableListOf<AttrMetaData>()
				// A count of 0 yields an empty metadata list.
				repeat(metaDataNb) {

					metaDataList.add(AttrMetaData().apply{readBuffer(buffer)})
				}
				res.metaDataList(metaDataList)
			}

			return res

		} catch (e: Exception) {

			// Errors such as reading past the end of the blob are logged, and null is returned.
			VeldaLiaLog.e(LOGTAG, "Exception occurred during reading binary data : ${e.message}", e)
		}

		return null
	}
}
