/*
 * Copies a right's numeric code, category, name and description from a gateway attribute record;
 * any other record type leaves the empty strings and a code of 0.
 */
package com.veldalia.localdbmgr.dbObjects

import com.veldalia.gtwinterface.attrs.AttrDB
import com.veldalia.gtwinterface.attrs.AttrDBRight
import com.veldalia.gtwinterface.attrs.AttrObjectId

class Right : DBObject{
  var category = ""
  var name= ""
  var description = ""
  var code=0

  constructor() : super()
  constructor(attrObjectId: AttrObjectId, attrDB: AttrDB) : super(attrObjectId) {
    val currentRight = attrDB as? AttrDBRight
    currentRight?.also {
      code=it.code()
      category = it.category().string()
      name = it.name().string()
      description = it.description().string()
    }
  }
}
