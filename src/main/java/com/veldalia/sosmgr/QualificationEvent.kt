/*
 * Holds a qualification id with its user and time. The label and icon are read from the local
 * database on every access, with fallbacks when no row exists.
 */
package com.veldalia.sosmgr

import com.veldalia.gtwinterface.attrs.AttrObjectId
import com.veldalia.localdbmgr.LocalDBHandler
import com.veldalia.localdbmgr.dbObjects.Qualification

class QualificationEvent(val userId: AttrObjectId?, val time: Long?, val id: Byte) {


    val qualification: Qualification?
    get() = LocalDBHandler().getQualification(id.toInt() and 0xff, 0)

    val label: String
        get() = qualification?.label ?: "unkown"

    val iconId: Any
        get() = qualification?.iconId  ?: -1

    init {
        val dbHandler = LocalDBHandler()

        dbHandler.getQualification(id.toInt() and 0xff, 0)
    }
}
