/*
 * Hides the call and message emitter buttons on received alerts and disallows the user info
 * dialog.
 */
package com.veldalia.settings.appmodel

class AppModelSupervisionAppElles: AppModelBase() {
    override val showAlertReceiverCallEmitterButton: Boolean = false
    override val showAlertReceiverMessageEmitterButton: Boolean = false
    override val userInfoDialogAuthorized: Boolean = false
}
