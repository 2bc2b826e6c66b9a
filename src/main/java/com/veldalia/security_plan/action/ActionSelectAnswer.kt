/*
 * One selectable answer: an optional label and a byte-sized id that defaults to 0.
 */
package com.veldalia.security_plan.action

import com.squareup.moshi.Json

data class ActionSelectAnswer(
    @Json(name = "label")
    val label: String? = null,

    @Json(name = "id")
    val id: Byte = 0
)
