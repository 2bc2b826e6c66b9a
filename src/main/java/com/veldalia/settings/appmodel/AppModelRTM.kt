/*
 * SDK model like AppElles, but it keeps the base qualify-alert button shown.
 */
package com.veldalia.settings.appmodel

class AppModelRTM: AppModelBase() {
    override val isSDK: Boolean = true
    override val openMainActivityWhenAlertStartsOrStops: Boolean = false
    override val showAlertTransmitterScreenAutomatically: Boolean = false
}
