/*
 * Enumerates two action outcomes, SUCCESS and OTHER, with no attached data.
 */
package com.veldalia.security_plan

enum class ActionResult {
    SUCCESS,
    OTHER;
}
