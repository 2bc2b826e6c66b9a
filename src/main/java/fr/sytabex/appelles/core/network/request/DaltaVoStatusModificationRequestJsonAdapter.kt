/*
 * Converts DaltaVoStatusModificationRequest to and from JSON with Moshi using an Int delegate.
 * fromJson accepts only a present, non-null status and ignores other keys; toJson writes the
 * single status field.
 */
package fr.sytabex.appelles.core.network.request

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class DaltaVoStatusModificationRequestJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<DaltaVoStatusModificationRequest>() {
  private val options: JsonReader.Options = JsonReader.Options.of("status")

  /**
   * Moshi's Int adapter rejects numbers that do not fit an int, such as 1.5 or 3000000000, by
   * throwing instead of returning a value.
   */
  private val intAdapter: JsonAdapter<Int> = moshi.adapter<Int>(Int::class.java,
      emptySet(), "status")

  override fun toString(): String = buildString(64) {
      append("GeneratedJsonAdapter").append('(').append("DaltaVoStatusModificationRequest").append(')') }

  override fun fromJson(reader: JsonReader): DaltaVoStatusModificationRequest {
    // Kept as a nullable Int so that an absent key can be told apart from a real value before the
    // constructor call.
    var status: Int? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // status
          status = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("status", "status",
              reader)
        }

        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return DaltaVoStatusModificationRequest(
        status = status ?: throw Util.missingProperty("status", "status", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: DaltaVoStatusModificationRequest?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("status")
    intAdapter.toJson(writer, value_.status)
    writer.endObject()
  }
}
