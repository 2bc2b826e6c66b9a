/*
 * Holds the default per-app behavior flags and text resource ids. Each subclass overrides only the
 * values that differ, so any value it does not override reads these defaults.
 */
package com.veldalia.settings.appmodel

import com.veldalia.core.R

open class AppModelBase {
    open val displayInteractionModeInAlertHistory: Boolean = false
    open val isSDK: Boolean = false
    open val showDialogWhenTryingToDisableTriggerMode: Boolean = false
    open val showAlertReceiverQualifyAlertButton: Boolean = true
    open val showAlertReceiverCallEmitterButton: Boolean = true
    open val showAlertReceiverMessageEmitterButton: Boolean = true
    open val userInfoDialogAuthorized: Boolean = true
    open val openMainActivityWhenAlertStartsOrStops: Boolean = true
    open val showAlertTransmitterScreenAutomatically: Boolean = true
    open val displayTriggerModeInAlertHistory: Boolean = true

    /**
     * These are Android resource ids (Ints), not strings, so they must be resolved against a
     * context before display.
     */
    open val welcomeText = R.string.appmodel_welcome_base
    open val contactsText = R.string.appmodel_contacts_base
    open val rGPDText = R.string.appmodel_rgpd_base
}
