/*
 * Converts QuestionsAndDiscussionItem to and from JSON objects with Moshi. toJson writes all five
 * fields in a fixed order through delegate adapters for each type. fromJson reads names in any
 * order, skips unknown ones and records in a bit mask which fields appeared. When all appeared it
 * calls the normal constructor. Otherwise it calls Kotlin's defaults constructor through
 * reflection, caching that constructor in a shared volatile field.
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

class QuestionsAndDiscussionItemJsonAdapter(
  moshi: Moshi
) : JsonAdapter<QuestionsAndDiscussionItem>() {
  /**
   * selectName returns the index of the name in this list, so the order here must match the when
   * branches in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("description", "id",
      "title", "url", "tags")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
      emptySet(), "description")

  private val idAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java,
      emptySet(), "id")

  private val tagsAdapter: JsonAdapter<List<Tag>> = moshi.adapter(Types.newParameterizedType(
      List::class.java, Tag::class.java), emptySet(), "tags")

  /**
   * Looked up on first use. Concurrent readers may each look it up, but they store the same
   * constructor.
   */
  @Volatile
  private var constructorCache: Constructor<QuestionsAndDiscussionItem>? = null

  override fun toJson(writer: JsonWriter, value_: QuestionsAndDiscussionItem?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("description")
    stringAdapter.toJson(writer, value_.description)
    writer.name("id")
    idAdapter.toJson(writer, value_.id)
    writer.name("title")
    stringAdapter.toJson(writer, value_.title)
    writer.name("url")
    stringAdapter.toJson(writer, value_.url)
    writer.name("tags")
    tagsAdapter.toJson(writer, value_.tags)
    writer.endObject()
  }

  override fun fromJson(reader: JsonReader): QuestionsAndDiscussionItem {
    var description: String? = null
    // The 0 only fills the primitive slot. If id is absent, its mask bit stays set and the
    // constructor uses the default -1 instead.
    var id: Int? = 0
    var title: String? = null
    var url: String? = null
    var tags: List<Tag>? = null
    reader.beginObject()
    // Starts with every bit set, and each field read clears its own bit, from description at bit 0
    // to tags at bit 4. A bit still set afterwards means the default is taken.
    var mask0 = -1
    loop@ while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          description = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("description",
              "description", reader)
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
          url = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("url", "url", reader)
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        4 -> {
          tags = tagsAdapter.fromJson(reader) ?: throw Util.unexpectedNull("tags", "tags", reader)
          mask0 = mask0 and 0xffffffef.toInt()
        }
      }
    }
    reader.endObject()
    // 0xffffffe0 is -1 with the low five bits cleared, meaning every field was present. For
    // example, reading only id and tags gives 0xffffffed, so bits 0, 2 and 3 select empty-string
    // defaults for description, title and url.
    return if (mask0 == 0xffffffe0.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      QuestionsAndDiscussionItem(
          description = description as String,
          id = id as Int,
          title = title as String,
          url = url as String,
          tags = tags as List<Tag>
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<QuestionsAndDiscussionItem> =
          this.constructorCache ?: QuestionsAndDiscussionItem::class.java.getDeclaredConstructor(
          String::class.java,
          Int::class.javaPrimitiveType,
          String::class.java,
          String::class.java,
          List::class.java,
          Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorCache = it }
      // The trailing null fills the marker parameter that tells the defaults constructor apart
      // from the normal one.
      localConstructor.newInstance(
          description,
          id,
          title,
          url,
          tags,
          mask0,
          null
      )
    }
  }

  override fun toString(): String = "GeneratedJsonAdapter(QuestionsAndDiscussionItem)"
}
