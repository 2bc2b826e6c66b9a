/*
 * Holds one alert rule record and moves it between its attribute fields and a ByteBuffer.
 * readBuffer and writeBuffer walk the same fixed sequence of nested attributes, each reading or
 * writing its own bytes, with priority as a raw 4-byte int placed right after lang. length() adds
 * up the same parts so a caller can size a buffer before calling writeBuffer. The wire order comes
 * from those two methods, not from the order the properties are declared in. msgDump logs the
 * current values.
 */
package com.veldalia.gtwinterface.attrs

import valuedump.DumpValueFormatter
import stringdump.StringDumper
import com.veldalia.gtwinterface.enums.AlertGroupRole
import com.veldalia.utils.VeldaLiaLog
import java.nio.ByteBuffer

class AttrDBAlertRuleV4 : AttrDB() {

  companion object {
    const val interactionModePhone: Int = 2
  }

  enum class InteractionModeEnum { WALKIE_TALKIE, PHONE }

  val name: AttrWString = AttrWString()
  val groupsByRole: AttrList<AttrDBRoleGroupsEntity> = AttrList(AttrDBRoleGroupsEntity::class.java)
  val destL1GeographicArea: AttrEntity = AttrEntity()
  val destL2GeographicArea: AttrEntity = AttrEntity()
  val destL3GeographicArea: AttrEntity = AttrEntity()
  val calendarId: AttrObjectId = AttrObjectId()
  val lang: AttrWString = AttrWString()
  /**
   * A plain Int rather than an attribute object, so readBuffer, writeBuffer and length handle its
   * 4 bytes directly.
   */
  var priority: Int = 0
  val category: AttrWString = AttrWString()
  val qualifications: AttrList<AttrEntity> = AttrList(AttrEntity::class.java)
  val triggerModes: AttrWString = AttrWString()
  val actionPlan: AttrWString = AttrWString()
  val summary: AttrWString = AttrWString()
  val messages: AttrWString = AttrWString()
  val forms: AttrWString = AttrWString()
  val parameter1: AttrWString = AttrWString()
  val parameter2: AttrWString = AttrWString()

  /**
   * Declared after the other fields but serialized second, right after name; readBuffer and
   * writeBuffer set the real position.
   */
  val community: AttrEntity = AttrEntity()
  val displayName: AttrWString = AttrWString()
  val description: AttrWString = AttrWString()
  val geographicArea: AttrEntity = AttrEntity()

  /**
   * Returns the list held by the attribute; msgDump iterates it to log each role's group count.
   */
  fun groupsByRole(): List<AttrDBRoleGroupsEntity> {
    return groupsByRole.get()
  }

  override fun length(): Int {
    // The terms are listed in a different order from the wire, which does not matter for a sum.
    // Any field added to readBuffer and writeBuffer needs a matching term here, or a buffer sized
    // from this value will not fit the record. The 4 is the size of the priority int.
    return (name.length()
      + community.length()
      + displayName.length()
      + description.length()
      + groupsByRole.length()
      + geographicArea.length()
      + destL1GeographicArea.length()
      + destL2GeographicArea.length()
      + destL3GeographicArea.length()
      + calendarId.length()
      + lang.length()
      + 4     // priority
      + category.length()
      + qualifications.length()
      + triggerModes.length()
      + actionPlan.length()
      + summary.length()
      + messages.length()
      + forms.length()
      + parameter1.length()
      + parameter2.length())
  }

  /**
   * @return the messages
   */
  fun messages(): String {
    return messages.string()
  }

  override fun msgDump() {
    VeldaLiaLog.v("Alert Rule V4:")
    StringDumper.dump("- Name: ", name.string())
    StringDumper.dump("- Community: ", community.dumpLine())
    StringDumper.dump("- Display Name: ", displayName.string())
    StringDumper.dump("- Description: ", description.string())
    // Logs the number of role entries first, then one line per entry, with the role decoded
    // through AlertGroupRole.fromValue and followed by that role's group count.
    VeldaLiaLog.v("- Groups by role: ${groupsByRole.get().size} groups")
    groupsByRole().forEach {
      VeldaLiaLog.v("- ${AlertGroupRole.fromValue(it.getRole())}: ${it.getGroups().size} groups")
    }
    StringDumper.dump("- Geographic Area: ", geographicArea.dumpLine())
    StringDumper.dump("- Dest L1 Geographic Area: ", destL1GeographicArea.dumpLine())
    StringDumper.dump("- Dest L2 Geographic Area : ", destL2GeographicArea.dumpLine())
    StringDumper.dump("- Dest L3 Geographic Area : ", destL3GeographicArea.dumpLine())
    StringDumper.dump("- Calendar Id: ", calendarId.dumpLine())
    StringDumper.dump("- Language: ", lang.string())
    DumpValueFormatter.dump("- Priority: ", priority)
    StringDumper.dump("- Category: ", category.string())
    VeldaLiaLog.v("- Qualifications: ${qualifications.get().size} qualifications")
    // Each qualification entity is logged on its own line in its dumpLine form.
    qualifications().forEach {
      StringDumper.dump("- ", it.dumpLine())
    }
    StringDumper.dump("- Trigger Modes: ", triggerModes.string())
    StringDumper.dump("- Action Plan: ", actionPlan.string())
    StringDumper.dump("- Summary: ", summary.string())
    StringDumper.dump("- Messages: ", messages.string())
    StringDumper.dump("- Forms: ", forms.string())
    StringDumper.dump("- Parameters 1: ", parameter1.string())
    StringDumper.dump("- Parameters 2: ", parameter2.string())
  }

  fun qualifications(): List<AttrEntity> {
    return qualifications.get()
  }

  /**
   * Reads the fields in exactly the order writeBuffer writes them. Each read advances the buffer
   * position, so adding, removing or reordering a step here without the same change in writeBuffer
   * shifts every later field.
   */
  override fun readBuffer(bufferToRead: ByteBuffer) {
    name.readBuffer(bufferToRead)
    community.readBuffer(bufferToRead)
    displayName.readBuffer(bufferToRead)
    description.readBuffer(bufferToRead)
    groupsByRole.readBuffer(bufferToRead)
    geographicArea.readBuffer(bufferToRead)
    destL1GeographicArea.readBuffer(bufferToRead)
    destL2GeographicArea.readBuffer(bufferToRead)
    destL3GeographicArea.readBuffer(bufferToRead)
    calendarId.readBuffer(bufferToRead)
    lang.readBuffer(bufferToRead)
    // Reads 4 bytes in the buffer's current byte order and throws BufferUnderflowException if
    // fewer remain. writeBuffer must use the same byte order for the value to round-trip.
    priority = bufferToRead.int
    category.readBuffer(bufferToRead)
    qualifications.readBuffer(bufferToRead)
    triggerModes.readBuffer(bufferToRead)
    actionPlan.readBuffer(bufferToRead)
    summary.readBuffer(bufferToRead)
    messages.readBuffer(bufferToRead)
    forms.readBuffer(bufferToRead)
    parameter1.readBuffer(bufferToRead)
    parameter2.readBuffer(bufferToRead)
  }

  /**
   * Mirrors readBuffer step for step, so a record written here can be read back by it. The buffer
   * needs at least length() bytes free.
   */
  override fun writeBuffer(bufferToWrite: ByteBuffer) {
    name.writeBuffer(bufferToWrite)
    community.writeBuffer(bufferToWrite)
    displayName.writeBuffer(bufferToWrite)
    description.writeBuffer(bufferToWrite)
    groupsByRole.writeBuffer(bufferToWrite)
    geographicArea.writeBuffer(bufferToWrite)
    destL1GeographicArea.writeBuffer(bufferToWrite)
    destL2GeographicArea.writeBuffer(bufferToWrite)
    destL3GeographicArea.writeBuffer(bufferToWrite)
    calendarId.writeBuffer(bufferToWrite)
    lang.writeBuffer(bufferToWrite)
    bufferToWrite.putInt(priority)
    category.writeBuffer(bufferToWrite)
    qualifications.writeBuffer(bufferToWrite)
    triggerModes.writeBuffer(bufferToWrite)
    actionPlan.writeBuffer(bufferToWrite)
    summary.writeBuffer(bufferToWrite)
    messages.writeBuffer(bufferToWrite)
    forms.writeBuffer(bufferToWrite)
    parameter1.writeBuffer(bufferToWrite)
    parameter2.writeBuffer(bufferToWrite)
  }
}
