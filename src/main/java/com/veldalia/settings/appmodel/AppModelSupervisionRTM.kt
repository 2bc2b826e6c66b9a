/*
 * Alert history shows interaction mode instead of trigger mode.
 */
package com.veldalia.settings.appmodel

class AppModelSupervisionRTM: AppModelBase() {
    override val displayInteractionModeInAlertHistory: Boolean = true
    override val displayTriggerModeInAlertHistory: Boolean = false
}
