/*
 * Describes a survey's text, time limit and possible answers as nested JSON inside survey events.
 * All parameters have defaults, so Gson builds it through Kotlin's generated no-argument
 * constructor and missing keys keep these values.
 */
package com.veldalia.localeventmgr.events

import com.veldalia.localeventmgr.SurveyPossibleAnswer
import com.google.gson.annotations.SerializedName

class SurveyDefinition(
    @SerializedName("version") val version: Int = 0,
    @SerializedName("identityEnabled") val identityEnabled: Boolean = false,
    @SerializedName("title") val title: String = "",
    @SerializedName("description") val description: String = "",
    @SerializedName("question") val question: String = "",
    @SerializedName("maxDuration") val maxDuration: Int = 0,
    @SerializedName("locationEnabled") val locationEnabled: Boolean = false,
    @SerializedName("answers") val answers: List<SurveyPossibleAnswer> = emptyList(),
)
