/*
 * Builds a survey definition from a JSON object according to a format version, or creates an empty
 * one with default values. Only versions 1 and 2 are parsed. Any other version keeps the default
 * values but still records the version number. Because the opt getters are used, a missing key
 * yields an empty string, false or 0 rather than an error. Each element of the answers array
 * becomes a SurveyPossibleAnswer, kept in array order.
 */
package com.veldalia.localeventmgr

import java.util.ArrayList

import org.json.JSONObject

class SurveyDefinition {
    constructor(surveyDefinitionJsonObject: JSONObject, version: Int)
    {
        this.version = version
        // The two branches differ only in the key read for maxDuration.
        when(version) {
            1 -> {
                this.identityEnabled = surveyDefinitionJsonObject.optBoolean("identityEnabled")
                this.title = surveyDefinitionJsonObject.optString("title")
                this.description = surveyDefinitionJsonObject.optString("description")
                this.question = surveyDefinitionJsonObject.optString("question")
                // Version 1 reads the duration from "maxDurationSec", while version 2 reads it
                // from "maxDuration".
                this.maxDuration = surveyDefinitionJsonObject.optInt("maxDurationSec")
                this.locationEnabled = surveyDefinitionJsonObject.optBoolean("locationEnabled")
                surveyDefinitionJsonObject.optJSONArray("answers")?.let { answersJsonArray ->
                    for (i in 0 until answersJsonArray.length()) {
                        // If an element is not a JSON object, the cast throws and construction
                        // fails.
                        val answerJsonObject = answersJsonArray.get(i) as JSONObject
                        // toByte keeps only the low 8 bits, so an id of 300 becomes 44, and a
                        // missing id becomes 0.
                        val id:Byte = answerJsonObject.optInt("id").toByte()
                        this.answers.add(SurveyPossibleAnswer(id, answerJsonObject.optString("color"), answerJsonObject.optString("label")))
                    }
                }
            }

            2 -> {
                this.identityEnabled = surveyDefinitionJsonObject.optBoolean("identityEnabled")
                this.title = surveyDefinitionJsonObject.optString("title")
                this.description = surveyDefinitionJsonObject.optString("description")
                this.question = surveyDefinitionJsonObject.optString("question")
                this.maxDuration = surveyDefinitionJsonObject.optInt("maxDuration")
                this.locationEnabled = surveyDefinitionJsonObject.optBoolean("locationEnabled")
                surveyDefinitionJsonObject.optJSONArray("answers")?.let { answersJsonArray ->
                    for (i in 0 until answersJsonArray.length()) {
                        val answerJsonObject = answersJsonArray.get(i) as JSONObject
                        val id:Byte = answerJsonObject.optInt("id").toByte()
                        this.answers.add(SurveyPossibleAnswer(id, answerJsonObject.optString("color"), answerJsonObject.optString("label")))
                    }
                }
            }

            else -> {
            }
        }
    }

    /**
     * Leaves every field at its default value, with version 0 and no answers.
     */
    constructor()
    {
    }

    public var title:String = ""
    public var description:String = ""
    public var question:String = ""
    public var answers:ArrayList<SurveyPossibleAnswer> = ArrayList()
    public var version:Int = 0
    public var identityEnabled:Boolean = false
    public var maxDuration:Int = 0
    public var locationEnabled:Boolean = false
}
