/*
 * Labels a user by a non-blank display name, or else by the localized anonymous text, a hyphen and
 * the user id.
 */
package com.veldalia.sdkgui.utils.extensions

import com.veldalia.localdbmgr.dbObjects.User
import com.veldalia.sdkgui.R
import com.veldalia.utils.VeldaLiaAppContext

fun User.preferredUserLabel(): String? =
    displayName.takeIf { !it.isNullOrBlank() } ?: "${VeldaLiaAppContext.getContext()?.getString(R.string.anonymous)}-${this.id}"
