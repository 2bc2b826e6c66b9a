/*
 * Copies a group's name, display name and community id from a gateway attribute record; if the
 * record is not an AttrDBGroup, the empty strings and 0 remain.
 */
package com.veldalia.localdbmgr.dbObjects

import com.veldalia.gtwinterface.attrs.AttrDB
import com.veldalia.gtwinterface.attrs.AttrDBGroup
import com.veldalia.gtwinterface.attrs.AttrObjectId

class Group : DBObject {
  var name = ""
  var displayName = ""
  var communityId = 0

  constructor() : super()
  constructor(attrObjectId: AttrObjectId, attrDB: AttrDB) : super(attrObjectId) {
    val currentGroup = attrDB as? AttrDBGroup
    currentGroup?.also {
      name = it.name().string()
      communityId = it.CommunityId()
      displayName = it.displayName().string()
    }
  }
}
