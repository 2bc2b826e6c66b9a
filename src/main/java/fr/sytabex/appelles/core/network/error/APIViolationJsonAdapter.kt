/*
 * Converts APIViolation to and from JSON with Moshi, using one nullable String delegate for all
 * three properties. fromJson records in a bit mask which keys appeared, then picks either the
 * plain constructor or a reflected default-argument constructor cached in constructorRef. toJson
 * writes code, propertyPath and title in that order.
 */
package fr.sytabex.appelles.core.network.error

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class APIViolationJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<APIViolation>() {
  private val options: JsonReader.Options = JsonReader.Options.of("code", "propertyPath", "title")

  private val stringAdapter: JsonAdapter<String?> = moshi.adapter<String?>(String::class.java,
      emptySet(), "code")

  // Cached synthetic constructor that applies default values
  @Volatile
  private var constructorRef: Constructor<APIViolation>? = null

  override fun toString(): String = buildString(34) {
      append("GeneratedJsonAdapter").append('(').append("APIViolation").append(')') }

  override fun fromJson(reader: JsonReader): APIViolation {
    // Bits 0, 1 and 2 stand for code, propertyPath and title. Each starts set and is cleared once
    // its key is read, even when the value is null.
    var mask0 = -1
    var code: String? = null
    var propertyPath: String? = null
    var title: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // code
          code = stringAdapter.fromJson(reader)
          mask0 = mask0 and 0x00000001.inv()
        }

        1 -> {
          // propertyPath
          propertyPath = stringAdapter.fromJson(reader)
          mask0 = mask0 and 0x00000002.inv()
        }

        2 -> {
          // title
          title = stringAdapter.fromJson(reader)
          mask0 = mask0 and 0x00000004.inv()
        }

        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xfffffff8 has exactly bits 0 to 2 clear, so all three keys were present in the object.
    if (mask0 == 0xfffffff8.toInt()) {
      return APIViolation(
        code = code,
        propertyPath = propertyPath,
        title = title
      )
    } else {
      // Any bit still set tells the synthetic constructor to use that default. For example, a body
      // with only title leaves 0xfffffffb, so code and propertyPath become null.
      val localConstructor: Constructor<APIViolation> = this.constructorRef ?: APIViolation::class.java.getDeclaredConstructor(String::class.java, String::class.java, String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      return localConstructor.newInstance(code, propertyPath, title, mask0, null)
    }
  }

  override fun toJson(writer: JsonWriter, value_: APIViolation?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("code")
    stringAdapter.toJson(writer, value_.code)
    writer.name("propertyPath")
    stringAdapter.toJson(writer, value_.propertyPath)
    writer.name("title")
    stringAdapter.toJson(writer, value_.title)
    writer.endObject()
  }
}
