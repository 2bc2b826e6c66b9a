/*
 * Carries a broadcast's message text, read from the JSON key "text".
 */
package com.veldalia.security_plan.action

import com.squareup.moshi.Json

class ActionBroadcastParams(
    @Json(name = "text") var message: String = ""
) : AbsActionParams()
