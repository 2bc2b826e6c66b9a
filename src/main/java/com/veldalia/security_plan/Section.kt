/*
 * Pairs a numeric id with a text label; the defaults are 0 and an empty string.
 */
package com.veldalia.security_plan

data class Section(
    val id: Int = 0,
    val label: String = ""
)
