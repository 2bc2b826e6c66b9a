/*
 * Moshi adapter that converts notification type names sent by the server to NotificationType
 * constants and back, matching each constant through its value string. Reading is strict while
 * writing falls back to a default, so the two directions handle unlisted types differently.
 */
package fr.sytabex.appelles.core.model.moshi

import com.squareup.moshi.FromJson
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.ToJson
import app.notification.type.NotificationType

/**
 * Convert [NotificationType] server names
 * to their [NotificationType] and vice-versa.
 */
internal class NotificationTypeTypeAdapter {
    /**
     * Matching is exact and case-sensitive. Any name not listed here throws JsonDataException
     * instead of becoming UNKNOWN, even though UNKNOWN has its own explicit mapping.
     */
    @FromJson
    fun fromJson(json: String): NotificationType =
        when (json) {
            NotificationType.UNKNOWN.value -> NotificationType.UNKNOWN
            NotificationType.INVITATION_ACCEPTED.value -> NotificationType.INVITATION_ACCEPTED
            NotificationType.INVITATION_RECEIVED.value -> NotificationType.INVITATION_RECEIVED
            NotificationType.RELATION_DELETED.value -> NotificationType.RELATION_DELETED
            NotificationType.SECTOR_UPDATED.value -> NotificationType.SECTOR_UPDATED
            NotificationType.WARY_ME_NOTIF.value -> NotificationType.WARY_ME_NOTIF
            NotificationType.WARY_ME_SOS_ON_GOING.value -> NotificationType.WARY_ME_SOS_ON_GOING
            else -> throw JsonDataException("Unknown NotificationType: $json")
        }

    /**
     * Any constant not named in the branches is written as UNKNOWN's value, so writing such a type
     * and reading it back yields UNKNOWN rather than the original.
     */
    @ToJson
    fun toJson(type: NotificationType): String =
        when (type) {
            NotificationType.UNKNOWN -> NotificationType.UNKNOWN.value
            NotificationType.INVITATION_ACCEPTED -> NotificationType.INVITATION_ACCEPTED.value
            NotificationType.INVITATION_RECEIVED -> NotificationType.INVITATION_RECEIVED.value
            NotificationType.RELATION_DELETED -> NotificationType.RELATION_DELETED.value
            NotificationType.SECTOR_UPDATED -> NotificationType.SECTOR_UPDATED.value
            NotificationType.WARY_ME_NOTIF -> NotificationType.WARY_ME_NOTIF.value
            NotificationType.WARY_ME_SOS_ON_GOING -> NotificationType.WARY_ME_SOS_ON_GOING.value
            else -> NotificationType.UNKNOWN.value
        }
}
