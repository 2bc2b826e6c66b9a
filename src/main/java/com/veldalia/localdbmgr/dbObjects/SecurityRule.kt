/*
 * Abstract DBObject with display text, community fields and a messages JSON string that is parsed
 * on demand.
 */
package com.veldalia.localdbmgr.dbObjects

import com.veldalia.gtwinterface.attrs.AttrObjectId
import com.veldalia.securityrulemgr.PredefinedMessage

open abstract class SecurityRule : DBObject {
    constructor(): super()

    constructor(attrObjectId: AttrObjectId): super(attrObjectId)

    var displayName: String = ""
    var description: String = ""
    var messages: String = ""

    var communityId = 0
    var communityChangeInc = 0

    /**
     * Reparsed from messages on every access; nothing is cached.
     */
    val predefinedMessageList: List<PredefinedMessage>
        get() {
            return PredefinedMessage.messagesFromJson(this.messages)
        }
}
