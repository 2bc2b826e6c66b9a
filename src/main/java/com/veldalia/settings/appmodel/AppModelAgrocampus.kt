/*
 * Keeps every base flag and swaps only the welcome, contacts and RGPD text resource ids.
 */
package com.veldalia.settings.appmodel

import com.veldalia.core.R

class AppModelAgrocampus: AppModelBase() {
    override val welcomeText = R.string.appmodel_welcome_agrocampus
    override val contactsText = R.string.appmodel_contacts_agrocampus
    override val rGPDText = R.string.appmodel_rgpd_agrocampus
}
