/*
 * Holds one crisis rule record in private attribute objects and exposes it through read-only
 * properties; priority is the only value that can be set. readBuffer and writeBuffer walk the same
 * fixed field sequence over a ByteBuffer, with priority as a raw 4-byte int between the
 * destination area and category. length() adds up the same parts so the buffer can be sized before
 * writing. The string properties unwrap their attribute on every read, and the community and area
 * properties build a new AttrObjectId each time. msgDump logs the values.
 */
package com.veldalia.gtwinterface.attrs

import stringdump.StringDumper
import com.veldalia.gtwinterface.enums.CrisisGroupRole
import com.veldalia.utils.VeldaLiaLog
import java.nio.ByteBuffer

class AttrDBCrisisRuleV4 : AttrDB() {
  /**
   * Backing attributes. Their declaration order differs from the wire order, which readBuffer and
   * writeBuffer fix.
   */
  private val _name: AttrWString = AttrWString()
  private val _displayName: AttrWString = AttrWString()
  private val _community: AttrEntity = AttrEntity()
  private val _description: AttrWString = AttrWString()
  private val _groupsByRole: AttrList<AttrDBRoleGroupsEntity> = AttrList(AttrDBRoleGroupsEntity::class.java)
  /**
   * A raw Int, not an attribute, so its 4 bytes are counted, read and written directly.
   */
  private var _priority: Int = 0
  private val _category: AttrWString = AttrWString()
  private val _sourceGeographicArea: AttrEntity = AttrEntity()
  private val _managerGeographicArea: AttrEntity = AttrEntity()
  private val _destinationGeographicArea: AttrEntity = AttrEntity()
  private val _actionPlan: AttrWString = AttrWString()
  private val _summary: AttrWString = AttrWString()
  private val _messages: AttrWString = AttrWString()
  private val _soundConfiguration: AttrWString = AttrWString()
  private val _parameters: AttrWString = AttrWString()
  private val _forms: AttrWString = AttrWString()

  val actionPlan: String
    get() = _actionPlan.string()

  val category: String
    get() = _category.string()

  /**
   * Builds a new AttrObjectId from the entity's id() and changeInc() on each access, so callers
   * receive an AttrObjectId rather than the AttrEntity itself; the area properties below work the
   * same way.
   */
  val community: AttrObjectId
    get() = AttrObjectId(_community.id(), _community.changeInc())

  val description: String
    get() = _description.string()

  val destinationGeographicArea: AttrObjectId
    get() = AttrObjectId(_destinationGeographicArea.id(), _destinationGeographicArea.changeInc())

  val displayName: String
    get() = _displayName.string()

  val forms: String
    get() = _forms.string()

  val groupsByRole: List<AttrDBRoleGroupsEntity>
    get() = _groupsByRole.get()

  val managerGeographicArea: AttrObjectId
    get() = AttrObjectId(_managerGeographicArea.id(), _managerGeographicArea.changeInc())

  val messages: String
    get() = _messages.string()

  val name: String
    get() = _name.string()

  val parameters: String
    get() = _parameters.string()

  /**
   * The only property with a setter. A value set here is sent by the next writeBuffer and replaced
   * by the next readBuffer.
   */
  var priority: Int
    get() = _priority
    set(priority) {
      _priority = priority
    }

  val soundConfiguration: String
    get() = _soundConfiguration.string()

  val sourceGeographicArea: AttrObjectId
    get() = AttrObjectId(_sourceGeographicArea.id(), _sourceGeographicArea.changeInc())

  val summary: String
    get() = _summary.string()


  override fun length(): Int {
    // Any field added to readBuffer and writeBuffer needs a matching term here, or a buffer sized
    // from this value will not fit the record. The 4 is the size of the priority int.
    return (_name.length()
      + _community.length()
      + _displayName.length()
      + _description.length()
      + _groupsByRole.length()
      + _sourceGeographicArea.length()
      + _managerGeographicArea.length()
      + _destinationGeographicArea.length()
      + 4 // priority
      + _category.length()
      + _actionPlan.length()
      + _summary.length()
      + _messages.length()
      + _soundConfiguration.length()
      + _parameters.length()
      + _forms.length())
  }

  override fun msgDump() {
    VeldaLiaLog.v("      - Crisis Rule V3  : ")
    StringDumper.dump("        - Name                : ", name)
    VeldaLiaLog.v("        - Community           : ${_community.dumpLine()}")
    VeldaLiaLog.v("        - Display Name        : $displayName")
    VeldaLiaLog.v("        - Description         : $description")
    // One line per role entry, with the role decoded through CrisisGroupRole.fromValue and
    // followed by its group count.
    VeldaLiaLog.v("        - Groups by role      : ${groupsByRole.size} groups")
    groupsByRole.forEach {
      VeldaLiaLog.v("            - ${CrisisGroupRole.fromValue(it.getRole())} : ${it.getGroups().size}")
    }
    StringDumper.dump("        - Source Geographic Area : ", _sourceGeographicArea.dumpLine())
    StringDumper.dump("        - Management Geographic Area : ", _managerGeographicArea.dumpLine())
    StringDumper.dump("        - Dest Geographic Area : ", _destinationGeographicArea.dumpLine())
    VeldaLiaLog.v("        - Priority            : $priority")
    VeldaLiaLog.v("        - Category            : $category")
    VeldaLiaLog.v("        - Action Plan         : $actionPlan")
    VeldaLiaLog.v("        - Summary             : $summary")
    VeldaLiaLog.v("        - Messages            : $messages")
    VeldaLiaLog.v("        - Sound Configuration : $soundConfiguration")
    VeldaLiaLog.v("        - Parameters          : $parameters")
    StringDumper.dump("        - Forms               : ", forms)
  }

  /**
   * The field order here must match writeBuffer exactly. Each read advances the buffer position,
   * so one shifted step misreads every later field.
   */
  override fun readBuffer(bufferToRead: ByteBuffer) {
    _name.readBuffer(bufferToRead)
    _community.readBuffer(bufferToRead)
    _displayName.readBuffer(bufferToRead)
    _description.readBuffer(bufferToRead)
    _groupsByRole.readBuffer(bufferToRead)
    _sourceGeographicArea.readBuffer(bufferToRead)
    _managerGeographicArea.readBuffer(bufferToRead)
    _destinationGeographicArea.readBuffer(bufferToRead)
    // Reads 4 bytes in the buffer's current byte order and throws BufferUnderflowException if
    // fewer remain.
    _priority = bufferToRead.int
    _category.readBuffer(bufferToRead)
    _actionPlan.readBuffer(bufferToRead)
    _summary.readBuffer(bufferToRead)
    _messages.readBuffer(bufferToRead)
    _soundConfiguration.readBuffer(bufferToRead)
    _parameters.readBuffer(bufferToRead)
    _forms.readBuffer(bufferToRead)
  }

  /**
   * Mirrors readBuffer step for step. The buffer needs at least length() bytes free.
   */
  override fun writeBuffer(bufferToWrite: ByteBuffer) {
    _name.writeBuffer(bufferToWrite)
    _community.writeBuffer(bufferToWrite)
    _displayName.writeBuffer(bufferToWrite)
    _description.writeBuffer(bufferToWrite)
    _groupsByRole.writeBuffer(bufferToWrite)
    _sourceGeographicArea.writeBuffer(bufferToWrite)
    _managerGeographicArea.writeBuffer(bufferToWrite)
    _destinationGeographicArea.writeBuffer(bufferToWrite)
    bufferToWrite.putInt(_priority)
    _category.writeBuffer(bufferToWrite)
    _actionPlan.writeBuffer(bufferToWrite)
    _summary.writeBuffer(bufferToWrite)
    _messages.writeBuffer(bufferToWrite)
    _soundConfiguration.writeBuffer(bufferToWrite)
    _parameters.writeBuffer(bufferToWrite)
    _forms.writeBuffer(bufferToWrite)
  }
}
