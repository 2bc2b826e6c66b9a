/*
 * Records whether an alert rule was granted, with create stamping the current time in epoch
 * milliseconds.
 */
package com.veldalia.settings

import java.util.Calendar

data class AlertRuleGrantedStatus(val alertRuleId: Int, val grantedDate: Long, val status: Boolean?) {
    companion object {
        @JvmStatic
        fun create(alertRuleId: Int, status: Boolean) = AlertRuleGrantedStatus(alertRuleId, Calendar.getInstance().timeInMillis, status)
    }
}
