/*
 * Media belonging to an event, built from JSON or from an AttrMedia.
 */
package com.veldalia.mediamgr.media

import com.veldalia.gtwinterface.attrs.AttrMedia
import com.veldalia.utils.VeldaLiaAppContext
import org.json.JSONObject

class EventMedia : Media {

    var thumbnailOfMediaId: Long = 0

    constructor() : super()

    constructor(jsonObject: JSONObject) : super(jsonObject) {
        // Setting type also overwrites typeString, so a JSON "type" of 2 becomes UNKNOWN with
        // typeString "".
        type = if (jsonObject.optInt("type") == 1) MediaType.VOICE_MEMO_BIN_FILE else MediaType.UNKNOWN
        // If "parameters" is missing, dateTime is the converted value of 0.
        val jsonParameters = jsonObject.optJSONObject("parameters") ?: JSONObject()
        dateTime = VeldaLiaAppContext.convertTimeFromWindowsToLinux(jsonParameters.optLong("dateTime"))
    }

    constructor(attrMedia: AttrMedia) : super(attrMedia) {
        thumbnailOfMediaId = attrMedia.thumbnailOf()
    }
}
