/*
 * Wraps one alert qualification identified by a byte id. Construction loads its database object
 * under key 100 into a private DBObject. The icon and label are read from that object on each
 * access, falling back to -1 and a fixed placeholder when no data is present.
 */
package com.veldalia.sosmgr

import com.veldalia.gtwinterface.attrs.AttrDBAlertQualification
import com.veldalia.gtwinterface.attrs.AttrObjectId
import com.veldalia.localdbmgr.DBObject
import com.veldalia.localdbmgr.DBObjectKey
import com.veldalia.localdbmgr.LocalDBHandler
import me.p_2

class Qualification(
    val userId: AttrObjectId?,
    val time: Long?,
    val id: Byte
) {
    private val mDbObject: DBObject = DBObject()
    val attrDBAlertQualification: AttrDBAlertQualification?
        get() = mDbObject.objectDataAlertQualification()

    val iconId: Byte
        get() {
            val label = attrDBAlertQualification
            return label?.iconId() ?: -1
        }

    val label: String
        get() {
            val label = attrDBAlertQualification?.label()
            return label?.string() ?: "unkown"
        }

    /**
     * Runs after mDbObject's initializer, because initializers and init blocks run in declaration
     * order, so getObjectInfo has an object to fill.
     */
    init {
        val objectId = p_2.e(id)
        // the id is read as an unsigned byte
        LocalDBHandler()
            .getObjectInfo(
                DBObjectKey(100, objectId.toInt() and 0xff),
                mDbObject
            )
    }
}
