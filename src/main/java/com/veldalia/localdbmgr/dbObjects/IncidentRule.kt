/*
 * Holds an incident rule read from a gateway AttrDBIncidentRuleV2 record. The constructor fills
 * the inherited community, display and message fields along with this class's own texts, priority
 * and source geographic area. It flattens each role-to-groups entry into one RoleInGroup per
 * group. The two id-list getters filter that flat list by role to rebuild group object ids, and
 * geolocated reads a flag from parameter1 as JSON.
 */
package com.veldalia.localdbmgr.dbObjects

import com.veldalia.gtwinterface.attrs.AttrDB
import com.veldalia.gtwinterface.attrs.AttrDBIncidentRuleV2
import com.veldalia.gtwinterface.attrs.AttrDBRoleGroupsEntity
import com.veldalia.gtwinterface.attrs.AttrEntity
import com.veldalia.gtwinterface.attrs.AttrObjectId
import com.veldalia.gtwinterface.enums.IncidentGroupRole
import com.veldalia.utils.VeldaLiaLog

import java.util.ArrayList

import org.json.JSONObject

class IncidentRule : SecurityRule {
  var name = ""
  var groupsByRoleList = ArrayList<RoleInGroup>()
  var form = ""
  var category = ""
  var actionPlan = ""
  var summary = ""
  var surveys = ""
  var parameter1 = ""
  var parameter2 = ""
  var priority = 0
  var sourceGroupGeographicAreaId = 0
  var sourceGroupGeographicAreaChangeInc = 0

  constructor() : super()
  constructor(attrObjectId: AttrObjectId, attrDB: AttrDB) : super(attrObjectId) {
    val currentIncidentRuleV2: AttrDBIncidentRuleV2? = attrDB as? AttrDBIncidentRuleV2
    currentIncidentRuleV2?.also { it ->
      name = it.name().string()
      communityId = it.community().id()
      communityChangeInc = it.community().changeInc()
      displayName = it.displayName().string()
      description = it.description().string()
      priority = it.priority()
      form = it.form()
      category = it.category()
      actionPlan = it.actionPlan()
      summary = it.summary()
      messages = it.messages()
      surveys = it.surveys()
      parameter1 = it.parameter1()
      parameter2 = it.parameter2()
      sourceGroupGeographicAreaId = it.sourceGeographicArea().id()
      sourceGroupGeographicAreaChangeInc = it.sourceGeographicArea().changeInc()

      //////////////////////////////////////////////
      //          Groups                          //
      //////////////////////////////////////////////
      val entityInGroupsByRoleList: List<AttrDBRoleGroupsEntity> = it.groupsByRole()
      // Example: an entry with role R and groups A and B adds two items, (R, A's id, A's
      // changeInc) and (R, B's id, B's changeInc); an entry with no groups adds nothing.
      for (attrDBRoleGroupsEntity in entityInGroupsByRoleList) {
        val groups: List<AttrEntity> = attrDBRoleGroupsEntity.groups
        val groupInRoleList = groups.mapTo(ArrayList()) {
          RoleInGroup(attrDBRoleGroupsEntity.role, it.id(), it.changeInc())
        }
        groupsByRoleList.addAll(groupInRoleList)
      }
    }
  }

  /**
   * Computed again on each access from groupsByRoleList, so later changes to that list show up on
   * the next read; order follows the list.
   */
  val destinationGroupObjectIdList: List<AttrObjectId>
    get() = groupsByRoleList.filter { it -> it.role == IncidentGroupRole.DESTINATION.value }
                  .mapTo(ArrayList()){ AttrObjectId(it.groupId,it.groupChangeInc)}

  val issuerGroupObjectIdList: List<AttrObjectId>
    get() = groupsByRoleList.filter { it -> it.role == IncidentGroupRole.ISSUER.value }
            .mapTo(ArrayList()){ AttrObjectId(it.groupId,it.groupChangeInc)}

  /**
   * False when parameter1 is blank, is not a JSON object, or lacks a "geolocated" value readable
   * as a boolean; a parse failure is logged rather than thrown.
   */
  val geolocated: Boolean
    get() {
      var geolocated = false
      if (!parameter1.isBlank()) {
        try {
          val incidentParameter1JSONObject = JSONObject(parameter1)
          geolocated = incidentParameter1JSONObject.optBoolean("geolocated")
        } catch (e: Exception) {
          VeldaLiaLog.e("Can't parse parameter1 as JSONObject: $parameter1", e)
        }
      }
      return geolocated
    }
}
