/*
 * Lists the notification kinds, each paired with the string form it carries in payloads. The
 * string does not always follow the constant name: OPEN_APP_REQUIRED is "startAppRequired", and
 * the invitation constants use "invite" prefixes.
 */
package app.notification.type

import com.squareup.moshi.JsonClass

/**
 * List of notification types
 */
@JsonClass(generateAdapter = false)
enum class NotificationType(val value: String) {
    UNKNOWN("unknown"),
    ALERT_DELETION_REMINDER("alertDeletionReminder"),
    ALERT_ENDED("alertEnded"),
    INVITATION_ACCEPTED("inviteAccepted"),
    INVITATION_RECEIVED("inviteReceived"),
    OPEN_APP_REQUIRED("startAppRequired"),
    RELATION_DELETED("relationDeleted"),
    RELATION_DELETED_BY_ANGEL("relationDeletedByAngel"),
    RELATION_DELETED_BY_PROTECTED_USER("relationDeletedByProtectedUser"),
    SECTOR_UPDATED("sectorUpdated"),
    USER_ROLE_CHANGED("userRoleChanged"),

    // wary me specific
    WARY_ME_NOTIF("veldaliaNotif"),
    /**
     * Both wary me constants map to strings with a different prefix from their names, so matching
     * must use value, not name.
     */
    WARY_ME_SOS_ON_GOING("veldaliaSosOngoing");
}
