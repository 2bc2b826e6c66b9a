/*
 * Moshi adapter that converts role names sent by the server to UserRole constants and back,
 * comparing the JSON string against each constant's value.
 */
package fr.sytabex.appelles.core.model.moshi

import com.squareup.moshi.FromJson
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.ToJson
import app.users.UserRole

/**
 * Convert [UserRole] server names
 * to their [UserRole] and vice-versa.
 */
internal class UserRoleTypeAdapter {

    /**
     * This is an exact string match, and a role name not listed here throws JsonDataException,
     * which ends parsing of the enclosing JSON.
     */
    @FromJson
    fun fromJson(json: String): UserRole =
        when (json){
            UserRole.ROLE_USER.value -> UserRole.ROLE_USER
            UserRole.ROLE_USER_APPROVED.value -> UserRole.ROLE_USER_APPROVED
            UserRole.ROLE_USER_CONFIRMED.value -> UserRole.ROLE_USER_CONFIRMED
            UserRole.ROLE_SECTOR_ADMIN.value -> UserRole.ROLE_SECTOR_ADMIN
            UserRole.ROLE_SECTOR_ADMIN_OUAM.value -> UserRole.ROLE_SECTOR_ADMIN_OUAM
            UserRole.ROLE_ORGANISATION_ADMIN.value -> UserRole.ROLE_ORGANISATION_ADMIN
            UserRole.ROLE_ADMIN.value -> UserRole.ROLE_ADMIN
            else -> throw JsonDataException("Unknown UserRole: $json")
        }

    /**
     * The when has no else branch, so the compiler requires it to cover every UserRole. A new role
     * stops this from compiling until it is added here, whereas fromJson would only reject it at
     * runtime.
     */
    @ToJson
    fun toJson(role: UserRole): String =
        when(role){
            UserRole.ROLE_USER -> UserRole.ROLE_USER.value
            UserRole.ROLE_USER_APPROVED -> UserRole.ROLE_USER_APPROVED.value
            UserRole.ROLE_USER_CONFIRMED -> UserRole.ROLE_USER_CONFIRMED.value
            UserRole.ROLE_SECTOR_ADMIN -> UserRole.ROLE_SECTOR_ADMIN.value
            UserRole.ROLE_SECTOR_ADMIN_OUAM -> UserRole.ROLE_SECTOR_ADMIN_OUAM.value
            UserRole.ROLE_ORGANISATION_ADMIN -> UserRole.ROLE_ORGANISATION_ADMIN.value
            UserRole.ROLE_ADMIN -> UserRole.ROLE_ADMIN.value
        }
}
