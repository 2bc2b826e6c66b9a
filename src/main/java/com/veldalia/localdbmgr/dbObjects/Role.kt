/*
 * Copies a role's name and description from a gateway attribute record, leaving both empty when
 * the record is not an AttrDBRole.
 */
package com.veldalia.localdbmgr.dbObjects

import com.veldalia.gtwinterface.attrs.AttrDB
import com.veldalia.gtwinterface.attrs.AttrDBRole
import com.veldalia.gtwinterface.attrs.AttrObjectId

class Role : DBObject {
  var name=""
  var description=""

  constructor() : super()
  constructor(attrObjectId: AttrObjectId, attrDB: AttrDB) : super(attrObjectId) {
    val currentRole = attrDB as? AttrDBRole
    currentRole?.also {
      name = it.name().string()
      description = it.description().string()
    }
  }
}
