/*
 * Community record with technical and display names, a description and a parent id, filled from an
 * AttrDBCommunity. Any other attribute type leaves these at their defaults, while the id still
 * comes from attrObjectId.
 */
package com.veldalia.localdbmgr.dbObjects

import com.veldalia.gtwinterface.attrs.AttrDB
import com.veldalia.gtwinterface.attrs.AttrDBCommunity
import com.veldalia.gtwinterface.attrs.AttrObjectId

class Community : DBObject {
    var name = ""      // Technical name
    var displayName = "" // Name that user see'
    var description = ""
    var parentCommunityId = 0 // Parent Id


    constructor() : super()

    constructor(attrObjectId: AttrObjectId, attrDB: AttrDB) : super(attrObjectId) {
        val attrDBCommunity = attrDB as? AttrDBCommunity
        attrDBCommunity?.let {
            this.name = it.name().string()
            this.parentCommunityId = it.parentCommunityId()
            this.displayName = it.displayName().string()
            this.description = it.description().string()
        }
    }
}
