/*
 * SDK model that turns off opening the main activity, the qualify-alert button and the automatic
 * transmitter screen, and keeps the base texts.
 */
package com.veldalia.settings.appmodel

class AppModelAppElles: AppModelBase() {
    override val isSDK: Boolean = true
    override val openMainActivityWhenAlertStartsOrStops: Boolean = false
    override val showAlertReceiverQualifyAlertButton: Boolean = false
    override val showAlertTransmitterScreenAutomatically: Boolean = false
}
