/*
 * Base for stored objects: id and change counter taken from an AttrObjectId, a creation time, and
 * lookups into metadata by name.
 */
package com.veldalia.localdbmgr.dbObjects

import com.veldalia.gtwinterface.attrs.AttrObjectId
import java.util.Date

open class DBObject {
    var id = 0
    var changeInc = 0
    var dateTime: Long? = null
    var metaDataList = arrayListOf<MetaData>()

    constructor()

    constructor(attrObjectId: AttrObjectId) : this() {
        this.id = attrObjectId.objectDbId()
        this.changeInc = attrObjectId.objectChangeInc()
        // Only this constructor records the time, in milliseconds since the epoch; the empty one
        // leaves dateTime null.
        this.dateTime = Date().time
    }

    /**
     * The first entry with a matching name wins; no match gives null.
     */
    fun getMetaDataLongValue(name: String): Long? {
        return metaDataList.firstOrNull{ it.name == name }?.intValue
    }

    fun getMetaDataStringValue(name: String): String? {
        return metaDataList.firstOrNull{ it.name == name }?.stringValue
    }

}
