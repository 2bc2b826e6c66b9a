/*
 * Models one action of a security plan decoded from JSON by Moshi, and turns its untyped
 * parameters into a typed parameter object chosen by the numeric type code. getActionsFromJson
 * decodes a list of actions and then runs processParameters on each one. processParameters writes
 * the generic parameters value back to a JSON string and decodes that string with the adapter for
 * the matching params class. The actionParams getter runs the same conversion lazily while the
 * field is still null, so actions built some other way get their params on first read. For most
 * types a parsing failure is logged and reported and leaves the params null instead of throwing.
 */
package com.veldalia.security_plan

import com.squareup.moshi.Json
import com.squareup.moshi.Types

import com.veldalia.security_plan.action.AbsActionParams
import com.veldalia.security_plan.action.ActionBroadcastEmailParams
import com.veldalia.security_plan.action.ActionBroadcastParams
import com.veldalia.security_plan.action.ActionBroadcastSmsParams
import com.veldalia.security_plan.action.ActionHttpCallParams
import com.veldalia.security_plan.action.ActionInviteGuestsParams
import com.veldalia.security_plan.action.ActionInviteParams
import com.veldalia.security_plan.action.ActionPhoneCallParams
import com.veldalia.security_plan.action.ActionReportAlertParams
import com.veldalia.security_plan.action.ActionSelect
import com.veldalia.security_plan.action.ActionSendEmailParams
import com.veldalia.security_plan.action.ActionSendSmsParams
import com.veldalia.security_plan.action.ActionStartCrisisParams
import com.veldalia.security_plan.action.ActionSurveyParams
import com.veldalia.utils.VeldaLiaJson
import com.veldalia.utils.VeldaLiaLog

/**
 * The JSON key label fills title, while the other keys match their property names. parameters
 * keeps whatever generic value the JSON adapter produced for its key, and only processParameters
 * turns it into a typed object.
 */
data class Action(
    @Json(name = "id")
    val id: Int = 0,
    @Json(name = "label")
    val title: String = "",
    @Json(name = "description")
    val description: String = "",
    @Json(name = "type")
    val type: Int = 0,
    @Json(name = "section")
    val section: Section? = null,
    @Json(name = "mandatory")
    val mandatory: Boolean = false,
    @Json(name = "autorun")
    private var autorun: String? = null,
    @Json(name = "parameters")
    val parameters: Any? = null
) {
    /**
     * The no-arg constructor sets type to FACILITY_NONE and autorun to an empty string, whereas
     * the primary defaults are type 0 and autorun null. An Action built this way therefore counts
     * as manual, and one built from the primary defaults does not.
     */
    constructor() : this(0, "", "", FACILITY_NONE, null, false, "", null)

    /**
     * Marked as ignored by Moshi, so it is neither read from nor written to the JSON; it is filled
     * only through processParameters.
     */
    @Json(ignore = true)
    var actionParams: AbsActionParams? = null
        get() {
            // A null result is not cached: while parsing keeps yielding null, every read runs
            // processParameters again, repeating any logging and error reporting, although it
            // returns early when parameters is null.
            if (field == null) {
                processParameters()
            }
            return field
        }

    var error: Boolean = false

    var loading: Boolean = false

    /**
     * Only the exact autorun string matches. A null value, the empty string from the no-arg
     * constructor, or any other text gives false.
     */
    val startWithCrisis: Boolean
        get() = autorun == "CRISIS_BEGINNING_TRIGGER_PHONE"

    /**
     * Manual means one of four type codes. For example, type 21 (FACILITY_CALL_ISSUER) is manual,
     * while type 11 (FACILITY_HTTPCALL) and the default type 0 are not.
     */
    val isManual: Boolean
        get() {
            return type == FACILITY_NONE ||
                    type == FACILITY_TEL ||
                    type == FACILITY_CALL_ISSUER ||
                    type == FACILITY_CALL_CONTACT
        }

    /**
     * Each call rebuilds actionParams from parameters for the handled type codes. It returns with
     * no change when parameters is null or the type code is not handled.
     */
    fun processParameters() {
        try {
            if (parameters == null) {
                return
            }
            // Writes the generic value back out as JSON text so that the typed adapters below can
            // decode it; for example, a Map decoded from a JSON object becomes that object's JSON
            // text again. If this step fails, the string is null.
            val objectjsonstr = try {
                VeldaLiaJson.moshi.adapter(Any::class.java).toJson(parameters)
            } catch (e: Exception) {
                println(e.message)
                VeldaLiaLog.e("Can't convert object to json", e)
                null
            }
            // Handled codes assign a new value, including null on failure, which replaces any
            // earlier params. FACILITY_NONE, FACILITY_CONF, FACILITY_GOTO, FACILITY_ALARM,
            // FACILITY_END_EVENT, FACILITY_QUALIFY_ALERT, FACILITY_FREE_TEXT, FACILITY_CALL_ISSUER
            // and FACILITY_CALL_CONTACT reach the else branch, which returns before any
            // assignment.
            actionParams = when (type) {
                FACILITY_BROADCAST -> {
                    VeldaLiaLog.d("Trying to parse json as an object : $objectjsonstr")
                    // A null string (from a failed conversion) or an empty one skips decoding and
                    // yields null. The same guard, logging and error reporting repeat in each
                    // typed branch below, with only the target class changing.
                    if (!objectjsonstr.isNullOrEmpty()) {
                        try {
                            VeldaLiaJson.moshi.adapter(ActionBroadcastParams::class.java).fromJson(objectjsonstr) as? ActionBroadcastParams?
                        } catch (e: Exception) {
                            VeldaLiaLog.e("Can't convert json to object", e)
                            VeldaLiaJson.sendJsonParsingError(e, objectjsonstr)
                            null
                        }
                    } else null
                }

                FACILITY_SMS -> {
                    VeldaLiaLog.d("Trying to parse json as an object : $objectjsonstr")
                    if (!objectjsonstr.isNullOrEmpty()) {
                        try {
                            VeldaLiaJson.moshi.adapter(ActionSendSmsParams::class.java).fromJson(objectjsonstr) as? ActionSendSmsParams?
                        } catch (e: Exception) {
                            VeldaLiaLog.e("Can't convert json to object", e)
                            VeldaLiaJson.sendJsonParsingError(e, objectjsonstr)
                            null
                        }
                    } else null
                }

                FACILITY_BROADCAST_SMS -> {
                    VeldaLiaLog.d("Trying to parse json as an object : $objectjsonstr")
                    if (!objectjsonstr.isNullOrEmpty()) {
                        try {
                            VeldaLiaJson.moshi.adapter(ActionBroadcastSmsParams::class.java).fromJson(objectjsonstr) as? ActionBroadcastSmsParams?
                        } catch (e: Exception) {
                            VeldaLiaLog.e("Can't convert json to object", e)
                            VeldaLiaJson.sendJsonParsingError(e, objectjsonstr)
                            null
                        }
                    } else null
                }

                FACILITY_BROADCAST_EMAIL -> {
                    VeldaLiaLog.d("Trying to parse json as an object : $objectjsonstr")
                    if (!objectjsonstr.isNullOrEmpty()) {
                        try {
                            VeldaLiaJson.moshi.adapter(ActionBroadcastEmailParams::class.java).fromJson(objectjsonstr) as? ActionBroadcastEmailParams?
                        } catch (e: Exception) {
                            VeldaLiaLog.e("Can't convert json to object", e)
                            VeldaLiaJson.sendJsonParsingError(e, objectjsonstr)
                            null
                        }
                    } else null
                }

                // FACILITY_TEL is also counted as manual by isManual, yet unlike the other manual
                // codes it receives typed phone-call params here.
                FACILITY_TEL -> {
                    VeldaLiaLog.d("Trying to parse json as an object : $objectjsonstr")
                    if (!objectjsonstr.isNullOrEmpty()) {
                        try {
                            VeldaLiaJson.moshi.adapter(ActionPhoneCallParams::class.java).fromJson(objectjsonstr) as? ActionPhoneCallParams?
                        } catch (e: Exception) {
                            VeldaLiaLog.e("Can't convert json to object", e)
                            VeldaLiaJson.sendJsonParsingError(e, objectjsonstr)
                            null
                        }
                    } else null
                }

                FACILITY_SEND_EMAIL -> {
                    VeldaLiaLog.d("Trying to parse json as an object : $objectjsonstr")

                    if (!objectjsonstr.isNullOrEmpty()) {
                        try {
                            VeldaLiaJson.moshi.adapter(ActionSendEmailParams::class.java).fromJson(objectjsonstr) as? ActionSendEmailParams?
                        } catch (e: Exception) {
                            VeldaLiaLog.e("Can't convert json to object", e)
                            VeldaLiaJson.sendJsonParsingError(e, objectjsonstr)
                            null
                        }
                    } else null
                }

                FACILITY_SURVEY -> {
                    VeldaLiaLog.d("Trying to parse json as an object : $objectjsonstr")
                    if (!objectjsonstr.isNullOrEmpty()) {
                        try {
                            VeldaLiaJson.moshi.adapter(ActionSurveyParams::class.java).fromJson(objectjsonstr) as? ActionSurveyParams?
                        } catch (e: Exception) {
                            VeldaLiaLog.e("Can't convert json to object", e)
                            VeldaLiaJson.sendJsonParsingError(e, objectjsonstr)
                            null
                        }
                    } else null
                }

                FACILITY_INVITE -> {
                    VeldaLiaLog.d("Trying to parse json as an object : $objectjsonstr")
                    if (!objectjsonstr.isNullOrEmpty()) {
                        try {
                            VeldaLiaJson.moshi.adapter(ActionInviteParams::class.java).fromJson(objectjsonstr) as? ActionInviteParams?
                        } catch (e: Exception) {
                            VeldaLiaLog.e("Can't convert json to object", e)
                            VeldaLiaJson.sendJsonParsingError(e, objectjsonstr)
                            null
                        }
                    } else null
                }

                FACILITY_INVITE_GUESTS -> {
                    VeldaLiaLog.d("Trying to parse json as an object : $objectjsonstr")
                    if (!objectjsonstr.isNullOrEmpty()) {
                        try {
                            VeldaLiaJson.moshi.adapter(ActionInviteGuestsParams::class.java).fromJson(objectjsonstr) as? ActionInviteGuestsParams?
                        } catch (e: Exception) {
                            VeldaLiaLog.e("Can't convert json to object", e)
                            VeldaLiaJson.sendJsonParsingError(e, objectjsonstr)
                            null
                        }
                    } else null
                }

                FACILITY_REPORT_ALERT -> {
                    VeldaLiaLog.d("Trying to parse json as an object : $objectjsonstr")
                    if (!objectjsonstr.isNullOrEmpty()) {
                        try {
                            VeldaLiaJson.moshi.adapter(ActionReportAlertParams::class.java).fromJson(objectjsonstr) as? ActionReportAlertParams?
                        } catch (e: Exception) {
                            VeldaLiaLog.e("Can't convert json to object", e)
                            VeldaLiaJson.sendJsonParsingError(e, objectjsonstr)
                            null
                        }
                    } else null
                }

                FACILITY_SELECT -> {
                    VeldaLiaLog.d("Trying to parse json as an object : $objectjsonstr")
                    if (!objectjsonstr.isNullOrEmpty()) {
                        try {
                            VeldaLiaJson.moshi.adapter(ActionSelect::class.java).fromJson(objectjsonstr) as? ActionSelect?
                        } catch (e: Exception) {
                            VeldaLiaLog.e("Can't convert json to object", e)
                            VeldaLiaJson.sendJsonParsingError(e, objectjsonstr)
                            null
                        }
                    } else null
                }

                // Nothing is decoded here: the raw JSON text goes to ActionHttpCallParams as it
                // is, and a failed conversion passes an empty string. This type therefore ends
                // with non-null params unless that constructor throws.
                FACILITY_HTTPCALL -> {
                    ActionHttpCallParams(objectjsonstr ?: "")
                }

                FACILITY_START_CRISIS -> {
                    VeldaLiaLog.d("Trying to parse json as an object : $objectjsonstr")
                    if (!objectjsonstr.isNullOrEmpty()) {
                        try {
                            VeldaLiaJson.moshi.adapter(ActionStartCrisisParams::class.java).fromJson(objectjsonstr) as? ActionStartCrisisParams?
                        } catch (e: Exception) {
                            VeldaLiaLog.e("Can't convert json to object", e)
                            VeldaLiaJson.sendJsonParsingError(e, objectjsonstr)
                            null
                        }
                    } else null
                }

                // Other facilities leave the current params untouched
                else ->
                    return
            }
        } catch (ex: Exception) {
            // Catches Exceptions thrown outside the inner handlers, such as those from the logging
            // or error-report calls or from the ActionHttpCallParams constructor, and logs them
            // with the action id instead of passing them to the caller. In that case actionParams
            // keeps its previous value.
            VeldaLiaLog.e("Error in security plan JSON metadata: the facility expects some parameters. action id: " + id, ex)
        }
    }


    /**
     * Numeric codes compared against the type property. Only the codes used in processParameters
     * or isManual change behaviour in this class; the rest behave like any unknown code.
     */
    companion object {
        const val FACILITY_NONE = 1
        const val FACILITY_TEL = 2
        const val FACILITY_CONF = 3
        const val FACILITY_GOTO = 4
        const val FACILITY_SURVEY = 5
        const val FACILITY_ALARM = 6
        const val FACILITY_SMS = 7
        const val FACILITY_BROADCAST = 8
        const val FACILITY_END_EVENT = 9
        const val FACILITY_INVITE = 10
        const val FACILITY_HTTPCALL = 11
        const val FACILITY_START_CRISIS = 12
        const val FACILITY_SEND_EMAIL = 13
        const val FACILITY_INVITE_GUESTS = 14
        const val FACILITY_BROADCAST_SMS = 15
        const val FACILITY_BROADCAST_EMAIL = 16
        const val FACILITY_QUALIFY_ALERT = 17
        const val FACILITY_REPORT_ALERT = 18
        const val FACILITY_FREE_TEXT = 19
        const val FACILITY_SELECT = 20
        const val FACILITY_CALL_ISSUER = 21
        const val FACILITY_CALL_CONTACT = 23

        /**
         * Exposed as a static method for Java callers. It decodes a JSON array of actions and
         * fills each action's actionParams eagerly, so callers get typed params without relying on
         * the lazy getter.
         */
        @JvmStatic
        fun getActionsFromJson(json: String): List<Action> {
            VeldaLiaLog.d("Trying to parse json as a list of objects : $json")
            // An empty input skips Moshi entirely. Empty input, malformed JSON and a literal JSON
            // null all end as an empty list, malformed JSON only after logging and reporting, so
            // the method never returns null.
            val list = if (json.isNotEmpty()) {
                try {
                    // The List<Action> type is built at runtime because generic element types are
                    // erased on the JVM, and the adapter needs that type to decode each element as
                    // an Action.
                    val listType = Types.newParameterizedType(List::class.java, Action::class.java)
                    val adapter = VeldaLiaJson.moshi.adapter<List<Action>>(listType)
                    adapter.fromJson(json)
                } catch (e: Exception) {
                    VeldaLiaLog.e("Can't convert json to list of object", e)
                    VeldaLiaJson.sendJsonParsingError(e, json)
                    null
                }
            } else null
            val actions = list ?: emptyList()
            if (actions.isNotEmpty()) {
                // Each action is processed in place, so the returned list holds the same objects,
                // with actionParams already set wherever parsing succeeded.
                for (action in actions) {
                    action.processParameters()
                }
            }
            return actions
        }
    }
}
