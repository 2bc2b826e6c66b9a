/*
 * Reads an alert qualification's id, icon and label from a gateway record, mapping the raw icon
 * byte to a QualificationIcon.
 */
package com.veldalia.localdbmgr.dbObjects

import com.veldalia.gtwinterface.attrs.AttrDB
import com.veldalia.gtwinterface.attrs.AttrDBAlertQualification
import com.veldalia.gtwinterface.attrs.AttrObjectId

class Qualification : DBObject {
  var iconId = QualificationIcon.UNDEFINED
  var label = ""
  var qualificationId: Byte = 0

  constructor() : super()
  constructor(attrObjectId: AttrObjectId, attrDB: AttrDB) : super(attrObjectId) {
    val attrDBAlertQualification = attrDB as? AttrDBAlertQualification
    attrDBAlertQualification?.also {
      qualificationId = it.id()
      iconId = QualificationIcon.fromValue(it.iconId())
      label = it.label().string()
    }
  }

  /**
   * Each constant carries the byte the record uses for it, from 0 to 18.
   */
  enum class QualificationIcon(val value: Byte) {
    UNDEFINED(0), FIRE(1), MEDIACAL_ACCIDENT(2), ATTACK(3), INDUSTRIAL_ACCIDENT(4),
    TERRORIST_ATTACK(5), SITE_INVASION(6), INTRUSION(7), TEST(8), REAL(9), CAR_CRASH(10),
    CHEMICAL(11), ELECTRICAL(12), OTHER(13), FALSE_ALERT(14),
    APPELLES_TEST(15), APPELLES_ERROR(16), APPELLES_WARNING(17), APPELLES_PREVENT(18);

    companion object {
      /**
       * Searches the constants in order; a byte with no match, such as 19, falls back to UNDEFINED
       * instead of throwing.
       */
      @JvmStatic
      fun fromValue(value: Byte): QualificationIcon = values().firstOrNull { it.value == value } ?: UNDEFINED
    }
  }
}
