/*
 * Converts AppConfiguration to and from JSON with Moshi. The JSON keys matomo_url and
 * matomo_site_id map to matomoUrl and matomoSiteId, and toJson writes the same snake-case names.
 * fromJson rejects JSON null for both version fields and url, accepts null for the matomo fields,
 * and tracks which keys were read in a bit mask. When a key is missing, a reflective
 * default-argument constructor, cached in constructorRef, supplies the default for each missing
 * field.
 */
package fr.sytabex.appelles.core.model.resources

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class AppConfigurationJsonAdapter(moshi: Moshi) : JsonAdapter<AppConfiguration>() {
  private val options: JsonReader.Options =
      JsonReader.Options.of("lastVersion", "minVersion", "url", "matomo_url", "matomo_site_id")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "lastVersion")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "url")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "matomoUrl")

  /**
   * javaObjectType gives an adapter for boxed Integer, so a JSON null can be stored as a Kotlin
   * null, unlike intAdapter.
   */
  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType, emptySet(), "matomoSiteId")

  @Volatile
  private var constructorRef: Constructor<AppConfiguration>? = null

  override fun fromJson(reader: JsonReader): AppConfiguration {
    reader.beginObject()
    var lastVersion: Int = 0
    var minVersion: Int = 0
    var mask0 = -1
    var url: String? = null
    var matomoUrl: String? = null
    var matomoSiteId: Int? = null
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // Both version fields share intAdapter and throw on a JSON null rather than falling back
          // to -1.
          lastVersion = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("lastVersion", "lastVersion", reader)
          mask0 = mask0 and (1 shl 0).inv()
        }
        1 -> {
          minVersion = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("minVersion", "minVersion", reader)
          mask0 = mask0 and (1 shl 1).inv()
        }
        2 -> {
          // A JSON null url throws; only a missing url falls back to "", through the constructor
          // path below.
          url = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("url", "url", reader)
          mask0 = mask0 and (1 shl 2).inv()
        }
        3 -> {
          matomoUrl = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 3).inv()
        }
        4 -> {
          matomoSiteId = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 4).inv()
        }
        -1 -> {
          reader.skipName(); reader.skipValue()
        }
      }
    }
    reader.endObject()
    // -32 means all five keys were read. Example: input with only lastVersion and url gives -1
    // with bits 0 and 2 cleared, which is -6, so minVersion becomes -1 and both matomo fields
    // become null.
    if (mask0 == -32) {
      return AppConfiguration(lastVersion, minVersion, url as String, matomoUrl, matomoSiteId)
    }
    // The parameter types are primitive int for the version fields and the mask, and boxed Integer
    // for the nullable matomoSiteId.
    val localConstructor: Constructor<AppConfiguration> = this.constructorRef
        ?: AppConfiguration::class.java.getDeclaredConstructor(Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, String::class.java, String::class.java, Int::class.javaObjectType, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
            .also { this.constructorRef = it }
    return localConstructor.newInstance(lastVersion, minVersion, url, matomoUrl, matomoSiteId, mask0, null)
  }

  override fun toJson(writer: JsonWriter, value: AppConfiguration?) {
    // A null configuration throws instead of being written as JSON null.
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("lastVersion")
    intAdapter.toJson(writer, value.lastVersion)
    writer.name("minVersion")
    intAdapter.toJson(writer, value.minVersion)
    writer.name("url")
    stringAdapter.toJson(writer, value.url)
    writer.name("matomo_url")
    nullableStringAdapter.toJson(writer, value.matomoUrl)
    writer.name("matomo_site_id")
    nullableIntAdapter.toJson(writer, value.matomoSiteId)
    writer.endObject()
  }

  override fun toString(): String {
    return "GeneratedJsonAdapter(" + "AppConfiguration" + ')'
  }
}
