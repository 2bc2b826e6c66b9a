/*
 * Carries a single phone number, read from the JSON key "phoneNumber"; the default is empty.
 */
package com.veldalia.security_plan.action

import com.squareup.moshi.Json

class ActionPhoneCallParams(
    @Json(name = "phoneNumber") val phoneNumber: String = ""
) : AbsActionParams() {
}
