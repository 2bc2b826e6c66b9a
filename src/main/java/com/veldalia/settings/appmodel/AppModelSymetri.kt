/*
 * Differs from the base only by not opening the main activity when an alert starts or stops.
 */
package com.veldalia.settings.appmodel

class AppModelSymetri : AppModelBase() {

    override val openMainActivityWhenAlertStartsOrStops: Boolean = false
}
