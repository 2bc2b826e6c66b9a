/*
 * Realm-stored record of one media file tied to an event, built by the companion factories from
 * either an AttrMedia or a parsed EventAttachment. The type column stores a string that
 * getTypeEnum maps back to EventAttachmentType, and primaryKey joins eventId and
 * mediaAttachmentId, so the same pair always produces the same key.
 */
package com.veldalia.localeventmgr

import com.veldalia.gtwinterface.attrs.AttrMedia
import io.realm.RealmObject
import io.realm.annotations.Index
import io.realm.annotations.PrimaryKey

/**
 * [EventMediaAttachment] is a model class representing an attachment associated with an event.
 * It is designed to be used with Realm for storage.
 */
open class EventMediaAttachment(
    var eventId: Long = 0L,
    var mediaAttachmentId: Long = 0L,
    var type: String = "",
    var dateTime: Long = 0,
    var filename: String = "",
    var size: Int = 0
) : RealmObject() {
    /**
     * Each constant pairs with the exact string written to the type column.
     */
    enum class EventAttachmentType(val value: String) {
        ALERT_BIN_FILE_1("veldalia/alert_bin_1"),
        ALERT_BIN_FILE_2("veldalia/alert_bin_2"),
        CRISIS_BIN_FILE_1("veldalia/crisis_bin_1"),
        CRISIS_BIN_FILE_2("veldalia/crisis_bin_2"),
        VOICE_MEMO_BIN_FILE("veldalia/voice_memo_bin_1"),
        SURVEY_BIN_FILE("veldalia/survey_bin_1"),
        JPEG_IMAGE("image/jpeg"),
        UNKNOWN("");

        companion object {
            /**
             * Linear, case-sensitive scan of all constants: "image/jpeg" gives JPEG_IMAGE, while
             * "image/png" or "IMAGE/JPEG" gives UNKNOWN.
             */
            fun fromString(value: String): EventAttachmentType =
                values().find { it.value == value } ?: UNKNOWN
        }
    }

    companion object {
        /**
         * Equals the name of the eventId property.
         */
        const val ATTRIBUTE_EVENT_ID = "eventId"

        @JvmStatic
        fun List<EventMediaAttachment>.contains(type: EventMediaAttachment.EventAttachmentType): Boolean {
            for (item in this) {
                if (item.getTypeEnum() == type) {
                    return true
                }
            }
            return false
        }

        @JvmStatic
        fun fromAttrMedia(eventId: Long, attrMedia: AttrMedia) : EventMediaAttachment {
            return EventMediaAttachment(
                eventId = eventId,
                mediaAttachmentId = attrMedia.id(),
                type = attrMedia.type(),
                dateTime = attrMedia.datetime(),
                filename = attrMedia.filename(),
                size = attrMedia.size())
        }

        @JvmStatic
        fun fromEventAttachment(eventId: Long, eventAttachment: EventAttachment): EventMediaAttachment {
            // Convert EventAttachment.Type to its corresponding string value
            val typeString = when (eventAttachment.typeEnum) {
                EventAttachment.Type.VOICE_MEMO -> EventAttachmentType.VOICE_MEMO_BIN_FILE.value
                else -> EventAttachmentType.UNKNOWN.value
            }
            return EventMediaAttachment(
                eventId = eventId,
                mediaAttachmentId = eventAttachment.id,
                type = typeString,
                dateTime = eventAttachment.getAttachmentDateTime(),
                filename = "",
                size = 0)
        }

    }

    fun getTypeEnum(): EventAttachmentType {
        val enumType = EventAttachmentType.fromString(this.type)
        return enumType
    }

    @PrimaryKey
    @Index
    var primaryKey: String = ""

    /**
     * Runs after the constructor properties are set, so eventId 42 with mediaAttachmentId 7 gives
     * "42_7"; later assignments to either id do not update the key.
     */
    init {
        primaryKey = eventId.toString() + "_" + mediaAttachmentId.toString()
    }
}
