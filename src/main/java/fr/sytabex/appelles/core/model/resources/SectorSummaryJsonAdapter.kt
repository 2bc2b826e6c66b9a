/*
 * Converts SectorSummary values to and from a JSON object with the keys "id" and "name". fromJson
 * reads the keys in any order and clears one bit of mask0 for each key it reads. If both keys came
 * in, it calls the constructor directly. Otherwise it passes the mask to Kotlin's default-argument
 * constructor, which it finds once by reflection and keeps in constructorRef. toJson always writes
 * both keys, in a fixed order.
 */
package fr.sytabex.appelles.core.model.resources

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class SectorSummaryJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<SectorSummary>() {
  /**
   * selectName returns the position of the key in this list, so the order here must match the
   * numbered when branches below.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "name")

  private val idAdapter: JsonAdapter<Int> = moshi.adapter<Int>(Int::class.java, emptySet(), "id")

  private val nameAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
      emptySet(), "name")

  @Volatile
  private var constructorRef: Constructor<SectorSummary>? = null

  override fun fromJson(reader: JsonReader): SectorSummary {
    // The 0 is only a placeholder. When "id" is absent, bit 0 stays set and the default-argument
    // constructor uses the declared default instead of this value.
    var id: Int? = 0
    var name: String? = null
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // A JSON null for "id" throws here, while a missing "id" falls back to the default.
          id = idAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
          // Example: for {"id":5}, mask0 ends as 0xfffffffe, not 0xfffffffc, so the reflective
          // path runs and name takes its default.
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          name = nameAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name", reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xfffffffc is -1 with bits 0 and 1 cleared, which happens only when both keys were read.
    if (mask0 == 0xfffffffc.toInt()) {
      // All parameters present, invoke the constructor directly.
      return SectorSummary(
          id = id!!,
          name = name!!
      )
    }
    // The lookup by reflection runs only while nothing is cached, and @Volatile lets other threads
    // see a constructor that one thread has stored.
    val localConstructor = constructorRef ?:
        SectorSummary::class.java.getDeclaredConstructor(Int::class.javaPrimitiveType,
        String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
        constructorRef = it
    }
    // Each set bit in mask0 tells the constructor to use that parameter's default, so a null
    // passed for a missing name is ignored. The trailing null fills the marker slot.
    return localConstructor.newInstance(
        id,
        name,
        mask0,
        null
    )
  }

  override fun toJson(writer: JsonWriter, value: SectorSummary?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    idAdapter.toJson(writer, value.id)
    writer.name("name")
    nameAdapter.toJson(writer, value.name)
    writer.endObject()
  }

  public override fun toString(): String = buildString(35) {
      append("GeneratedJsonAdapter(").append("SectorSummary").append(')') }
}
