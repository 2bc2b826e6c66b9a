/*
 * Wraps an untyped request value, null by default, as action parameters.
 */
package com.veldalia.security_plan.action

class ActionHttpCallParams(
    val request: Any? = null
) : AbsActionParams() {
}
