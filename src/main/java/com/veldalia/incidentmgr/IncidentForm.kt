/*
 * Models an incident report form that is converted to and from JSON through the shared Moshi
 * instance and checked for missing required answers. Form validity depends on every field, and
 * each field's check depends on its type string as resolved by typeEnum. Conversion errors are
 * logged instead of thrown, so callers get an empty string or null.
 */
package com.veldalia.incidentmgr

import com.squareup.moshi.JsonClass
import com.veldalia.utils.Loc
import com.veldalia.utils.VeldaLiaJson
import com.veldalia.utils.VeldaLiaLog

@JsonClass(generateAdapter = true)
data class IncidentForm (
  var title: String = "",
  var description: String = "",
  val fields: List<IncidentFormField>? = null,
  var geolocated: Boolean = false,
  var location: Loc? = null
) {
  @JsonClass(generateAdapter = true)
  data class IncidentFormField(
    val index: Int? = 0,
    val id: String = "",
    val label: String = "",
    val type: String = "",
    val choices: List<IncidentFormPossibleValue>? = emptyList(),
    val required: Boolean = false,
    var value: String? = null,
    var values: List<String>? = null,
    var contact: IncidentFormContact? = null
  ) {

    enum class Type {
      SELECT, SELECT_MULTIPLE, TEXT, NUMBER, UNKNOWN, CONTACT
    }

    /**
     * Both "text" and "text_large" map to TEXT, and any unlisted string, including the default,
     * becomes UNKNOWN.
     */
    val typeEnum: Type
      get() {
        return when (type) {
          "text" -> Type.TEXT
          "text_large" -> Type.TEXT
          "number" -> Type.NUMBER
          "select" -> Type.SELECT
          "select_multiple" -> Type.SELECT_MULTIPLE
          "contact" -> Type.CONTACT
          else -> Type.UNKNOWN
        }
      }

    /**
     * A required field passes when value is non-blank. Otherwise it passes only as a
     * SELECT_MULTIPLE with at least one entry in values, or as a CONTACT whose name and
     * phoneNumber are both non-empty.
     */
    fun isValid(): Boolean {
      if (required) {
        if (value == null || value.isNullOrBlank()) {
          if (typeEnum == Type.SELECT_MULTIPLE) {
            if (values != null && values!!.isNotEmpty()) {
              return true
            }
          }
          if (typeEnum == Type.CONTACT) {
            // isEmpty is used rather than isBlank, so a name of " " still counts as filled.
            if (contact?.name?.isEmpty() == false && contact?.phoneNumber?.isEmpty() == false) {
              return true
            }
          }
          return false
        }
      }
      return true
    }

  }

  @JsonClass(generateAdapter = true)
  data class IncidentFormPossibleValue(
    val index: Int = 0,
    val id: String = "",
    val label: String = ""
  )

  @JsonClass(generateAdapter = true)
  data class IncidentFormContact(
    var name: String = "",
    var phoneNumber: String = ""
  )

  fun isValid(): Boolean {
    /**
     * A null field list makes the form invalid, while an empty list passes because all holds when
     * there are no elements.
     */
    return fields?.all { it.isValid() } ?: false
  }

  fun toJson() : String {
    var json: String? = null
    try {
      val moshi = VeldaLiaJson.moshi
      val adapter = moshi.adapter(IncidentForm::class.java)
      json = adapter.toJson(this)
    } catch (e: Exception) {
      println(e.message)
      VeldaLiaLog.e("Can't convert object to json", e)
    }
    if (json == null) return ""
    return json
  }

  companion object {
    @JvmStatic
    fun fromJson(json: String) : IncidentForm? {
      VeldaLiaLog.d("Trying to parse json as an object : $json")
      var form: IncidentForm? = null
      // Empty input skips parsing and yields null, and a parse failure is reported along with the
      // raw JSON.
      if (json.isNotEmpty()) {
        try {
          form = VeldaLiaJson.moshi.adapter(IncidentForm::class.java).fromJson(json)
        } catch (e: Exception) {
          VeldaLiaLog.e("Can't convert json to object", e)
          VeldaLiaJson.sendJsonParsingError(e, json)
        }
      }
      // A form that carries a location counts as geolocated
      if (form != null && form.location != null) {
        form.geolocated = true
      }
      return form
    }
  }

}
