/*
 * Converts AngelInviteRequest to and from JSON with Moshi, handing the nested angel object to
 * whatever adapter Moshi supplies for AngelRequest. fromJson and toJson each handle only the outer
 * object and its single key.
 */
package fr.sytabex.appelles.core.network.request

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class AngelInviteRequestJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<AngelInviteRequest>() {
  private val options: JsonReader.Options = JsonReader.Options.of("angel")

  /**
   * Resolved once per adapter instance, so every nested read and write reuses the same
   * AngelRequest adapter.
   */
  private val angelRequestAdapter: JsonAdapter<AngelRequest> =
      moshi.adapter<AngelRequest>(AngelRequest::class.java, emptySet(), "angel")

  override fun toString(): String = buildString(40) {
      append("GeneratedJsonAdapter").append('(').append("AngelInviteRequest").append(')') }

  override fun fromJson(reader: JsonReader): AngelInviteRequest {
    var angel: AngelRequest? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // angel
          angel = angelRequestAdapter.fromJson(reader) ?: throw Util.unexpectedNull("angel",
              "angel", reader)
        }

        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A null angel value fails earlier through unexpectedNull. Reaching here with null means the
    // key never appeared, as in an empty object.
    return AngelInviteRequest(
        angel = angel ?: throw Util.missingProperty("angel", "angel", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: AngelInviteRequest?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("angel")
    angelRequestAdapter.toJson(writer, value_.angel)
    writer.endObject()
  }
}
