/*
 * Media attached to a database object, with a title, description, version and category read from
 * JSON.
 */
package com.veldalia.mediamgr.media

import com.veldalia.utils.VeldaLiaAppContext
import org.json.JSONObject

class DBObjectMedia : Media {

    var dbObjectType: Byte = 0
    var dbObjectId: Int = 0
    var communityId: Int = 0
    var title: String = ""
    var mediaDescription: String = ""
    var version: String = ""
    var category: String = ""

    constructor() : super()

    /**
     * super sets id and the raw typeString. Some keys differ from the fields: "description" feeds
     * mediaDescription, "name" feeds fileName and "size" feeds fileSize. A missing key gives 0 or
     * "", and "dateTime" is converted by convertTimeFromWindowsToLinux.
     */
    constructor(jsonObject: JSONObject) : super(jsonObject) {
        changeInc = jsonObject.optInt("changeInc")
        title = jsonObject.optString("title")
        mediaDescription = jsonObject.optString("description")
        version = jsonObject.optString("version")
        category = jsonObject.optString("category")
        fileName = jsonObject.optString("name")
        fileSize = jsonObject.optInt("size")
        dateTime = VeldaLiaAppContext.convertTimeFromWindowsToLinux(jsonObject.optLong("dateTime"))
    }
}
