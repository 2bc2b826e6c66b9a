/*
 * Media kinds, each paired with the type string used to parse it.
 */
package com.veldalia.mediamgr.media

enum class MediaType(val value: String) {

    // Media Constants
    ALERT_BIN_FILE_2("veldalia/alert_bin_2"),
    CRISIS_BIN_FILE_2("veldalia/crisis_bin_2"),
    VOICE_MEMO_BIN_FILE("veldalia/voice_memo_bin_1"),
    SURVEY_BIN_FILE("veldalia/survey_bin_1"),
    JPEG_IMAGE("image/jpeg"),
    PDF("application/pdf"),
    UNKNOWN(""),
    ;

    companion object {
        /**
         * Finds a constant by exact, case-sensitive comparison of its string. Any string with no
         * match returns UNKNOWN.
         */
        fun fromString(value: String): MediaType {
            enumValues<MediaType>().forEach {
                type -> if (type.value == value) return type
            }
            return UNKNOWN
        }
    }
}
