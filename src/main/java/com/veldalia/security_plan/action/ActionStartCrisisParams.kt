/*
 * Carries a single crisisRuleId field for this action, which defaults to 0.
 */
package com.veldalia.security_plan.action

import com.squareup.moshi.Json

class ActionStartCrisisParams(
    @Json(name = "crisisRuleId") val crisisRuleId: Int = 0,
) : AbsActionParams()
