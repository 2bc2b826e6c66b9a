/*
 * Differs from the base only by showing a dialog when an attempt is made to disable trigger mode.
 */
package com.veldalia.settings.appmodel

class AppModelSystemU : AppModelBase() {
    override val showDialogWhenTryingToDisableTriggerMode: Boolean = true
}
