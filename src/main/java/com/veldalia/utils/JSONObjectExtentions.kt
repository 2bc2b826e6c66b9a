/*
 * Returns fallback when the key is absent or holds JSON null; otherwise returns the value as a
 * string.
 */
package com.veldalia.utils

import org.json.JSONObject

fun JSONObject.optStringNullSafe(key: String, fallback: String? = null): String? =
    if (isNull(key)) {
        fallback
    } else {
        fallback?.let { optString(key, it) } ?: optString(key)
    }
