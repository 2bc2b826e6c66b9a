/*
 * Holds per-key trigger mode settings; Moshi maps the JSON field allowed to enabled and
 * showOnMainScreen to showOnMainActivity.
 */
package com.veldalia.securityrulemgr

import com.squareup.moshi.Json

data class TriggerModeRule(
    var key: String,
    @Json(name = "allowed")
    var enabled: Boolean = true,
    var alwaysOn: Boolean = false,
    @Json(name = "showOnMainScreen")
    var showOnMainActivity: Boolean = false,
    var preAlertTime: Int = 45,
    var monitoringPreAlertTime: Int = 45,
    var desktopMode: Boolean = false
)
