/*
 * Maps WebLink to and from a JSON object with the keys description, id, title, url and tags. For
 * each key it reads, fromJson clears one bit of mask0, from bit 0 for description to bit 4 for
 * tags. It calls the constructor directly only when all five keys arrived. Otherwise it passes the
 * mask to Kotlin's default-argument constructor so that the declared defaults fill the rest. A
 * JSON null for any key throws, while an absent key takes its default. toJson always writes all
 * five keys.
 */
package fr.sytabex.appelles.core.model.resources

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import app.resources.bookmarks.Tag

public class WebLinkJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<WebLink>() {
  private val options: JsonReader.Options = JsonReader.Options.of("description", "id", "title", "url", "tags")

  /**
   * One String adapter serves description, title and url alike.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java, emptySet(), "description")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter<Int>(Int::class.java, emptySet(), "id")

  /**
   * Types.newParameterizedType keeps the Tag element type, so Moshi looks up an adapter for
   * List<Tag> and not for a raw list.
   */
  private val listOfTagAdapter: JsonAdapter<List<Tag>> = moshi.adapter<List<Tag>>(Types.newParameterizedType(List::class.java, Tag::class.java),
      emptySet(), "tags")

  @Volatile
  private var constructorRef: Constructor<WebLink>? = null

  override fun fromJson(reader: JsonReader): WebLink {
    var description: String? = null
    // This is a placeholder only. If "id" is missing, bit 1 stays set and WebLink's default of -1
    // is used, not this 0.
    var id: Int? = 0
    var title: String? = null
    var url: String? = null
    var tags: List<Tag>? = null
    var mask0 = -1
    reader.beginObject()
    // A repeated key is read again and its later value wins. Clearing the same bit twice changes
    // nothing.
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          description = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("description",
              "description", reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          id = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          title = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("title", "title",
              reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          url = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("url", "url", reader)
          // Example: {"id":3,"url":"x"} clears bits 1 and 3 and leaves mask0 at 0xfffffff5. The
          // reflective path then runs, with "" for description and title and an empty tag list.
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        4 -> {
          tags = listOfTagAdapter.fromJson(reader) ?: throw Util.unexpectedNull("tags", "tags",
              reader)
          mask0 = mask0 and 0xffffffef.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xffffffe0 is -1 with the low five bits cleared, so every key must have been read.
    if (mask0 == 0xffffffe0.toInt()) {
      // All parameters present, invoke the constructor directly.
      return WebLink(
          description = description!!,
          id = id!!,
          title = title!!,
          url = url!!,
          tags = tags!!
      )
    }
    // The parameter types list the five properties in constructor order, then the Int mask and the
    // marker. This list must change whenever WebLink's constructor changes.
    val localConstructor = constructorRef ?:
        WebLink::class.java.getDeclaredConstructor(String::class.java, Int::class.javaPrimitiveType,
        String::class.java, String::class.java, List::class.java, Int::class.javaPrimitiveType,
        Util.DEFAULT_CONSTRUCTOR_MARKER).also {
        constructorRef = it
    }
    // The trailing null fills the marker slot, and the set bits in mask0 decide which of the null
    // or placeholder arguments are replaced by defaults.
    return localConstructor.newInstance(
        description,
        id,
        title,
        url,
        tags,
        mask0,
        null
    )
  }

  override fun toJson(writer: JsonWriter, value: WebLink?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("description")
    stringAdapter.toJson(writer, value.description)
    writer.name("id")
    intAdapter.toJson(writer, value.id)
    writer.name("title")
    stringAdapter.toJson(writer, value.title)
    writer.name("url")
    stringAdapter.toJson(writer, value.url)
    writer.name("tags")
    listOfTagAdapter.toJson(writer, value.tags)
    writer.endObject()
  }

  public override fun toString(): String = buildString(29) {
      append("GeneratedJsonAdapter(").append("WebLink").append(')') }
}
