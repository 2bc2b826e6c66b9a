/*
 * Describes a survey action with a title, a question, a description, location and identity flags,
 * a maximum duration and a list of coloured answers. It serializes itself to JSON through the
 * shared Moshi instance, and this type has no parsing method.
 */
package com.veldalia.security_plan.action

import com.squareup.moshi.Json
import com.veldalia.utils.VeldaLiaJson
import com.veldalia.utils.VeldaLiaLog

class ActionSurveyParams(
    @Json(name = "version") var version: Int = 0,
    @Json(name = "title") var title: String = "",
    @Json(name = "question") var question: String = "",
    @Json(name = "description") var description: String = "",
    @Json(name = "locationEnabled") var locationEnabled: Boolean = false,
    @Json(name = "identityEnabled") var identityEnabled: Boolean = false,
    @Json(name = "maxDuration") var maxDuration: Int = 0,
    @Json(name = "answers") val answers: List<Answer> = listOf(),
) : AbsActionParams() {

    /**
     * Each answer id is a Byte, so only values from -128 to 127 fit.
     */
    class Answer(
        @Json(name = "id") var answerId: Byte = 0,
        @Json(name = "color") val color: String = "",
        @Json(name = "label") val label: String = "",
    )

    /**
     * Any Exception during serialization is printed and logged, and an empty string is returned in
     * place of JSON.
     */
    fun toJson(): String {
        val json = VeldaLiaJson
        val result: String? = try {
            json.moshi.adapter(ActionSurveyParams::class.java).toJson(this)
        } catch (e: Exception) {
            println(e.message)
            VeldaLiaLog.e("Can't convert object to json", e)
            null
        }
        return result ?: ""
    }
}
