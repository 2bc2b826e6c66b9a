/*
 * Optional display settings of a crisis rule; JSON keys that are absent stay null.
 */
package com.veldalia.localeventmgr.events

import com.google.gson.annotations.SerializedName

class CrisisParameters(
    @SerializedName("color")
    val color: String? = null,
    @SerializedName("channelMode")
    val channelMode: Int? = null
) {
    fun hasColor() = color != null
}
