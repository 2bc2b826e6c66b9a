/*
 * Holds the answer choices of a selection action and whether several may be picked.
 */
package com.veldalia.security_plan.action

import com.squareup.moshi.Json

class ActionSelect(
    @Json(name = "selectMultiple")
    var selectMultiple: Boolean = false,

    @Json(name = "answers")
    var answers: List<ActionSelectAnswer>? = null
) : AbsActionParams() {
}
