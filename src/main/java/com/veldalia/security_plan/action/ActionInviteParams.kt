/*
 * Takes the invite role as text and maps it to a number: "source" gives 1 and "destination" gives
 * 0. Any other value, or null, gives a null role and makes hasValidRole false.
 */
package com.veldalia.security_plan.action

import com.squareup.moshi.Json

class ActionInviteParams(
    @Json(name = "role")
    private val roleString: String? = null,

    @Json(name = "message")
    var message: String? = null,

    @Json(name = "groupId")
    val groupId: Int = 0,
) : AbsActionParams() {

    val hasMessage: Boolean
        get() = message != null

    val hasValidRole: Boolean
        get() = role != null

    val role: Int?
        get() = when (roleString) {
            "source" -> 1
            "destination" -> 0
            else -> null
        }
}
