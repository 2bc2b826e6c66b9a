/*
 * Bundles a sign-up code check result into one message object; the defaults allow a result-only
 * instance, which the handler passes on field by field.
 */
package com.veldalia.identity

import com.veldalia.gtwinterface.data.FieldConfiguration
import com.veldalia.identity.IdentityManager.CheckSignUpCodeResult

class CheckSignUpCodeResponse(
    val result: CheckSignUpCodeResult,
    val title: String = "",
    val description: String = "",
    val logo: String = "",
    val communityId: Int = 0,
    val fieldsConfiguration: List<FieldConfiguration> = emptyList()
)
