/*
 * Converts APIError to and from JSON with Moshi. fromJson routes each value to one of three
 * delegate adapters built in the constructor, and records in a bit mask which defaulted parameters
 * appeared. The mask then chooses between the plain constructor and a reflected default-argument
 * constructor cached in constructorRef. toJson writes all five properties in declaration order.
 */
package fr.sytabex.appelles.core.network.error

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class APIErrorJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<APIError>() {
  /**
   * The order here fixes the indexes selectName returns, 0 for code through 4 for violations,
   * matching the when branches below.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("code", "detail", "title", "type",
      "violations")

  private val codeAdapter: JsonAdapter<String?> = moshi.adapter<String?>(String::class.java,
      emptySet(), "code")

  /**
   * One delegate serves detail, title and type, since all three are non-null strings.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
      emptySet(), "detail")

  private val violationsAdapter: JsonAdapter<List<APIViolation>?> =
      moshi.adapter<List<APIViolation>?>(Types.newParameterizedType(List::class.java,
      APIViolation::class.java), emptySet(), "violations")

  // Cached synthetic constructor that applies default values
  @Volatile
  private var constructorRef: Constructor<APIError>? = null

  override fun toString(): String = buildString(30) {
      append("GeneratedJsonAdapter").append('(').append("APIError").append(')') }

  override fun fromJson(reader: JsonReader): APIError {
    // All bits start set, meaning "use the default". Reading code clears bit 0 and reading
    // violations clears bit 4, their constructor positions, even when the value is null.
    var mask0 = -1
    var code: String? = null
    var detail: String? = null
    var title: String? = null
    var type: String? = null
    var violations: List<APIViolation>? = null
    reader.beginObject()
    // A repeated key overwrites its earlier value, so the last occurrence wins.
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // code
          code = codeAdapter.fromJson(reader)
          mask0 = mask0 and 0x00000001.inv()
        }

        1 -> {
          // detail
          detail = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("detail", "detail",
              reader)
        }

        2 -> {
          // title
          title = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("title", "title",
              reader)
        }

        3 -> {
          // type
          type = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type", "type", reader)
        }

        4 -> {
          // violations
          violations = violationsAdapter.fromJson(reader)
          mask0 = mask0 and 0x00000010.inv()
        }

        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xffffffee has every bit set except 0 and 4, so both defaulted keys were present and the
    // plain constructor applies.
    if (mask0 == 0xffffffee.toInt()) {
      @Suppress("UNCHECKED_CAST")
      return APIError(
        code = code,
        detail = detail ?: throw Util.missingProperty("detail", "detail", reader),
        title = title ?: throw Util.missingProperty("title", "title", reader),
        type = type ?: throw Util.missingProperty("type", "type", reader),
        violations = violations
      )
    } else {
      // Each bit still set makes the synthetic constructor use that default: JSON with code but no
      // violations leaves 0xfffffffe, so violations becomes null. The lookup runs once, and
      // constructorRef is reused after that.
      val localConstructor: Constructor<APIError> = this.constructorRef ?: APIError::class.java.getDeclaredConstructor(String::class.java, String::class.java, String::class.java, String::class.java, List::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      return localConstructor.newInstance(
          code, detail ?: throw Util.missingProperty("detail", "detail", reader), title ?:
              throw Util.missingProperty("title", "title", reader), type ?:
              throw Util.missingProperty("type", "type", reader), violations, mask0, null)
    }
  }

  override fun toJson(writer: JsonWriter, value_: APIError?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("code")
    codeAdapter.toJson(writer, value_.code)
    writer.name("detail")
    stringAdapter.toJson(writer, value_.detail)
    writer.name("title")
    stringAdapter.toJson(writer, value_.title)
    writer.name("type")
    stringAdapter.toJson(writer, value_.type)
    writer.name("violations")
    violationsAdapter.toJson(writer, value_.violations)
    writer.endObject()
  }
}
