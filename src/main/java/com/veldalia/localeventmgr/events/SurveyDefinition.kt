package com.veldalia.localeventmgr.events

import com.veldalia.localeventmgr.SurveyPossibleAnswer
import n8.c_2

/**
 * Every field has a default, so an instance can be built with no arguments; answers is then an
 * empty list, never null.
 */
class SurveyDefinition(
    @c_2("version") val version: Int = 0,
    @c_2("identityEnabled") val identityEnabled: Boolean = false,
    @c_2("title") val title: String = "",
    @c_2("description") val description: String = "",
    @c_2("question") val question: String = "",
    @c_2("maxDuration") val maxDuration: Int = 0,
    @c_2("locationEnabled") val locationEnabled: Boolean = false,
    @c_2("answers") val answers: List<SurveyPossibleAnswer> = emptyList(),
)
