/*
 * Lists possible states of a media file, including download outcomes.
 */
package com.veldalia.mediamgr

enum class MediaStatus {
    UNKNOWN,
    NOT_EXISTING,
    PARTIALLY_EXISTING,
    AVAILABLE,
    DOWNLOADING,
    DOWNLOAD_ERROR,
    DOWNLOAD_TIMEOUT,
    DOWNLOAD_CANCELLED,
    NO_MEDIA_FOR_EVENT
}
