/*
 * Models one follow-up field decoded from JSON with Moshi and turns its stored value into display
 * text. The type string selects a Type, and that decides how getValueLabel reads value: as plain
 * text, as one choice id, as a JSON array of choice ids, or as a location. The mutable properties
 * are updated in place, so one instance carries both the saved answer in value and an unsaved
 * answer in pendingValue, which are parsed the same way.
 */
package com.veldalia.security_plan

import com.squareup.moshi.Types

import com.veldalia.gtwinterface.attrs.AttrObjectId
import com.veldalia.locmgr.LocationHelper
import com.veldalia.utils.Loc
import com.veldalia.utils.VeldaLiaJson
import com.veldalia.utils.VeldaLiaLog

import io.reactivex.Observable

data class FollowUpField(
    val index: Int = 0,
    val id: String = "",
    val label: String = "",
    val type: String = "",
    val section: Section? = null,
    val choices: List<FollowUpChoice> = emptyList(),
    val prelaunch: Int = 0,
    val observer: Int = 0,
    var value: String? = null,
    var user: AttrObjectId? = null,
    var revision: Int = 0,
    var lastUpdateDateTime: Long? = null,
    var unread: Boolean = false
) {

    /**
     * Only the four lowercase strings matched in getTypeEnum give a named constant; anything else,
     * including the empty default, becomes UNKNOWN.
     */
    enum class Type {
        TEXT, SELECT, SELECT_MULTIPLE, GEO, UNKNOWN
    }

    data class FollowUpChoice(
        val index: Int = 0,
        val id: String = "",
        val label: String = ""
    )

    /**
     * These are declared in the body, so they are left out of the generated equals, hashCode,
     * toString and copy; two fields that differ only here compare equal.
     */
    var error = false
    var loading = false
    var pendingValue: String? = null

    /**
     * Only exactly 1 counts as true; 0, 2 or a negative value are false.
     */
    fun prelaunch(): Boolean = prelaunch == 1

    /**
     * Same rule as prelaunch: only observer == 1 is true.
     */
    fun visibleForObserver(): Boolean = observer == 1

    /**
     * Matching is case-sensitive, so "Text" falls to UNKNOWN, which getValueLabel renders as an
     * empty string.
     */
    fun getTypeEnum() = when(type) {
        "text" -> Type.TEXT
        "select" -> Type.SELECT
        "select_multiple" -> Type.SELECT_MULTIPLE
        "geo" -> Type.GEO
        else -> Type.UNKNOWN
    }

    /**
     * Every branch emits a single string except GEO, which may emit the label and then the address
     * text, so callers should show the latest emission.
     */
    fun getValueLabel(): Observable<String> {
        return when (getTypeEnum()) {
            Type.TEXT -> Observable.just(value.orEmpty())
            // A null value, an id with no matching choice, or an empty choices list all give an
            // empty string.
            Type.SELECT -> Observable.just(if (choices.isNotEmpty()) choices.find { it.id == value }?.label.orEmpty() else "")
            // Each stored id becomes a bullet line, e.g. ["a","b"] with choices a=Red and b=Blue
            // gives "• Red\n• Blue". An id missing from choices still yields a bare bullet, and an
            // empty or unparseable value gives "".
            Type.SELECT_MULTIPLE -> Observable.just(if (choices.isNotEmpty()) getValues()?.joinToString("\n") {
                    "\u2022 ${choices.find { c -> c.id == it }?.label.orEmpty()}"
                } ?: "" else "")
            Type.GEO -> {
                // Emits the location label, then the resolved address followed by the label; falls back to the label on error
                Loc.fromJson(value)?.let { loc ->
                    val labelObservable = Observable.just(loc.label)
                    // The address is put before the label with a newline, so this emission reads
                    // "address\nlabel".
                    val addressObservable = LocationHelper.getAddress(loc.toLocation()).toObservable()
                        .map { "$it\n${loc.label}" }
                    Observable.merge(labelObservable, addressObservable)
                        .onErrorReturn { loc.label }
                } ?: Observable.just("")
            }
            else -> Observable.just("")
        }
    }

    // Return enabled choices, for select_multiple (JSON array of ids)
    fun getValues(): Array<String>? {
        val json = value
        VeldaLiaLog.d("Trying to parse json as a list of objects : $json")
        // A null or empty string skips parsing and returns null, while "[]" gives an empty array,
        // so callers must handle both.
        val list: List<String>? = if (json != null && json.length != 0) {
            try {
                val listType = Types.newParameterizedType(List::class.java, String::class.java)
                VeldaLiaJson.moshi.adapter<List<String>>(listType).fromJson(json)
            } catch (e: Exception) {
                // The failure is logged and reported, then swallowed, so the caller only sees
                // null.
                VeldaLiaLog.e("Can't convert json to list of object", e)
                VeldaLiaJson.sendJsonParsingError(e, json)
                null
            }
        } else {
            null
        }
        return list?.toTypedArray()
    }

    // Return enabled choices, for pending select_multiple (JSON array of ids)
    fun getPendingValues(): Array<String>? {
        // Same parsing as getValues, but over pendingValue, so an unsaved selection can be read
        // without touching value.
        val json = pendingValue
        VeldaLiaLog.d("Trying to parse json as a list of objects : $json")
        val list: List<String>? = if (json != null && json.length != 0) {
            try {
                val listType = Types.newParameterizedType(List::class.java, String::class.java)
                VeldaLiaJson.moshi.adapter<List<String>>(listType).fromJson(json)
            } catch (e: Exception) {
                VeldaLiaLog.e("Can't convert json to list of object", e)
                VeldaLiaJson.sendJsonParsingError(e, json)
                null
            }
        } else {
            null
        }
        return list?.toTypedArray()
    }

    companion object {
        /**
         * Never returns null: an empty string, a parse failure, or JSON that decodes to null all
         * yield an empty list.
         */
        @JvmStatic
        fun getFollowUpFieldsFromJson(json: String): List<FollowUpField> {
            VeldaLiaLog.d("Trying to parse json as a list of objects : $json")
            var list: List<FollowUpField>? = null
            if (json.length != 0) {
                try {
                    val listType = Types.newParameterizedType(List::class.java, FollowUpField::class.java)
                    list = VeldaLiaJson.moshi.adapter<List<FollowUpField>>(listType).fromJson(json)
                } catch (e: Exception) {
                    VeldaLiaLog.e("Can't convert json to list of object", e)
                    VeldaLiaJson.sendJsonParsingError(e, json)
                }
            }
            return list ?: emptyList()
        }
    }
}
