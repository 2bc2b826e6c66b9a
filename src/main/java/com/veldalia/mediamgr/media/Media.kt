package com.veldalia.mediamgr.media

import com.veldalia.gtwinterface.attrs.AttrMedia
import org.json.JSONObject
import java.io.Serializable

open class Media : Serializable {
    var id: Long = 0
        // Returns the media $VeldaLiaDB ID
        get () = field
        // Sets the media $VeldaLiaDB
        set(setValue) {
            field = setValue
        }
    var changeInc: Int = 0
        // Returns the media $ChangeInc
        get () = field
        // Sets the media $ChangeInc
        set(setValue) {
            field = setValue
        }
    /**
     * An empty string matches UNKNOWN. The initializer bypasses the setter, so typeString keeps
     * its own default.
     */
    var type: MediaType  = MediaType.fromString("")
        // Returns the media type
        get() = field
        // Sets the media type
        set(setValue) {
            // Setting type keeps typeString in step with it. Setting typeString alone never
            // updates type.
            typeString = setValue.value
            field = setValue
        }
    var fileName: String = ""
        // Returns the media file name
        get() = field
        // Sets the media file name
        set(setValue) {
            field =  setValue
        }
    var fileSize: Int = 0
        // Returns the media file size
        get() = field
        // Sets the media $fileSize
        set(setValue) {
            field = setValue
        }
    var dateTime: Long = 0
        // Returns the media datetime Linux UTC
        get() = field
        // Sets the media datetime Linux UTC
        set(setValue) {
            field = setValue
        }
    var typeString: String = ""
        // returns the type string
        get() = field
        // Sets the type string
        set(setValue) {
            field = setValue
        }

    constructor() {
    }

    /**
     * Only typeString is filled here. type stays UNKNOWN unless a subclass sets it.
     */
    constructor(jsonObject: JSONObject) : this() {
        id = jsonObject.optLong("id")
        typeString = jsonObject.optString("type")
    }

    constructor(attrMedia: AttrMedia) : this() {
        id = attrMedia.id()
        dateTime = attrMedia.datetime()
        fileSize = attrMedia.size()
        // This goes through the setter, so typeString is updated as well. Unrecognised strings
        // become UNKNOWN.
        type = MediaType.fromString(attrMedia.type())
        fileName = attrMedia.filename()
    }
}
