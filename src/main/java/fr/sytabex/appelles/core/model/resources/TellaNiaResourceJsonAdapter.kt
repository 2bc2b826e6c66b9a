/*
 * Converts TellaNiaResource to and from JSON with Moshi. toJson always writes all seven fields in
 * a fixed order, including nulls. fromJson reads names in any order, skips unknown ones and clears
 * a mask bit for each field seen. Missing fields take the class defaults through Kotlin's defaults
 * constructor, which is called by reflection and cached in a volatile field after the first
 * lookup.
 */
package fr.sytabex.appelles.core.model.resources

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

import com.squareup.moshi.internal.Util

import java.lang.reflect.Constructor

class TellaNiaResourceJsonAdapter(
  moshi: Moshi
) : JsonAdapter<TellaNiaResource>() {
  private val options: JsonReader.Options = JsonReader.Options.of("alwaysAccessible",
      "id", "title", "subtitle", "emailAddress", "phone", "web")

  /**
   * Uses the boxed Boolean type so the adapter can yield null, matching the nullable property.
   */
  private val alwaysAccessibleAdapter: JsonAdapter<Boolean?> =
      moshi.adapter(Boolean::class.javaObjectType, emptySet(), "alwaysAccessible")

  private val idAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java,
      emptySet(), "id")

  /**
   * One adapter serves both title and subtitle. It may return null, which fromJson turns into an
   * error for these required fields.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
      emptySet(), "title")

  /**
   * Serves emailAddress, phone and web. Unlike with stringAdapter, a null result is stored as it
   * is.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "emailAddress")

  @Volatile
  private var constructorCache: Constructor<TellaNiaResource>? = null

  override fun toJson(writer: JsonWriter, value_: TellaNiaResource?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("alwaysAccessible")
    alwaysAccessibleAdapter.toJson(writer, value_.alwaysAccessible)
    writer.name("id")
    idAdapter.toJson(writer, value_.id)
    writer.name("title")
    stringAdapter.toJson(writer, value_.title)
    writer.name("subtitle")
    stringAdapter.toJson(writer, value_.subtitle)
    writer.name("emailAddress")
    nullableStringAdapter.toJson(writer, value_.emailAddress)
    writer.name("phone")
    nullableStringAdapter.toJson(writer, value_.phone)
    writer.name("web")
    nullableStringAdapter.toJson(writer, value_.web)
    writer.endObject()
  }

  override fun fromJson(reader: JsonReader): TellaNiaResource {
    var alwaysAccessible: Boolean? = null
    // The 0 only fills the primitive slot. An absent id keeps its mask bit set, so the default -1
    // wins.
    var id: Int? = 0
    var title: String? = null
    var subtitle: String? = null
    var emailAddress: String? = null
    var phone: String? = null
    var web: String? = null
    reader.beginObject()
    // Bits 0 to 6 follow the options order, from alwaysAccessible to web. A bit still set after
    // the loop selects that parameter's default.
    var mask0 = -1
    loop@ while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          // An explicit JSON null is accepted and still clears the bit, giving null, the same
          // value as the default.
          alwaysAccessible = alwaysAccessibleAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          id = idAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          title = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("title", "title",
              reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          subtitle = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("subtitle",
              "subtitle", reader)
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        4 -> {
          emailAddress = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffef.toInt()
        }
        5 -> {
          phone = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffdf.toInt()
        }
        6 -> {
          web = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffbf.toInt()
        }
      }
    }
    reader.endObject()
    // 0xffffff80 is -1 with the low seven bits cleared. For example, a body holding only id and
    // title leaves 0xfffffff9, so subtitle becomes an empty string and the four nullable fields
    // become null.
    return if (mask0 == 0xffffff80.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      TellaNiaResource(
          alwaysAccessible = alwaysAccessible,
          id = id as Int,
          title = title as String,
          subtitle = subtitle as String,
          emailAddress = emailAddress,
          phone = phone,
          web = web
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<TellaNiaResource> =
          this.constructorCache ?: TellaNiaResource::class.java.getDeclaredConstructor(
          Boolean::class.javaObjectType,
          Int::class.javaPrimitiveType,
          String::class.java,
          String::class.java,
          String::class.java,
          String::class.java,
          String::class.java,
          Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorCache = it }
      // The arguments follow the lookup above: the seven fields, the mask, then null for the
      // marker. Boolean is matched as the boxed type because the property is nullable.
      localConstructor.newInstance(
          alwaysAccessible,
          id,
          title,
          subtitle,
          emailAddress,
          phone,
          web,
          mask0,
          null
      )
    }
  }

  override fun toString(): String = "GeneratedJsonAdapter(TellaNiaResource)"
}
