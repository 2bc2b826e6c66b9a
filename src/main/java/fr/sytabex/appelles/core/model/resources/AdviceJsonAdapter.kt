/*
 * Reads and writes Advice objects as JSON with Moshi, handing the nested lists to whatever
 * adapters the Moshi instance supplies for List<AdviceBlock> and List<Tag>. fromJson accepts keys
 * in any order, rejects JSON null for id, title, blocks and tags, and marks each key it reads in a
 * bit mask. When all five were read it builds Advice directly; otherwise it uses a cached
 * reflective constructor that applies Advice's default arguments. toJson writes the same five
 * names in a fixed order.
 */
package fr.sytabex.appelles.core.model.resources

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import app.resources.bookmarks.Tag
import java.lang.reflect.Constructor

class AdviceJsonAdapter(moshi: Moshi) : JsonAdapter<Advice>() {
  /**
   * Option indexes 0 to 4 match the when branches in fromJson and the mask bit each branch clears.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "title", "subtitle", "blocks", "tags")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "id")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "title")

  /**
   * subtitle gets its own nullable adapter because it is the only field here that may hold null;
   * title uses the non-null stringAdapter.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "subtitle")

  private val listOfAdviceBlockAdapter: JsonAdapter<List<AdviceBlock>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, AdviceBlock::class.java), emptySet(), "blocks")

  private val listOfTagsAdapter: JsonAdapter<List<Tag>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, Tag::class.java), emptySet(), "tags")

  @Volatile
  private var constructorRef: Constructor<Advice>? = null

  override fun fromJson(reader: JsonReader): Advice {
    reader.beginObject()
    var id: Int = 0
    var mask0 = -1
    var title: String? = null
    var subtitle: String? = null
    var blocks: List<AdviceBlock>? = null
    var tags: List<Tag>? = null
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          id = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
          mask0 = mask0 and (1 shl 0).inv()
        }
        1 -> {
          title = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("title", "title", reader)
          mask0 = mask0 and (1 shl 1).inv()
        }
        2 -> {
          subtitle = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 2).inv()
        }
        3 -> {
          blocks = listOfAdviceBlockAdapter.fromJson(reader) ?: throw Util.unexpectedNull("blocks", "blocks", reader)
          mask0 = mask0 and (1 shl 3).inv()
        }
        4 -> {
          tags = listOfTagsAdapter.fromJson(reader) ?: throw Util.unexpectedNull("tags", "tags", reader)
          mask0 = mask0 and (1 shl 4).inv()
        }
        -1 -> {
          reader.skipName(); reader.skipValue()
        }
      }
    }
    reader.endObject()
    // -32 is -1 with the five low bits cleared. The casts hold because each of those bits is
    // cleared only after a non-null value was stored. Example: input without subtitle ends at -28
    // with bit 2 still set, so the constructor path lets subtitle take its default.
    if (mask0 == -32) {
      return Advice(id, title as String, subtitle, blocks as List<AdviceBlock>, tags as List<Tag>)
    }
    // @Volatile makes the cached constructor visible across threads; two threads racing here may
    // both look it up, which only repeats the lookup.
    val localConstructor: Constructor<Advice> = this.constructorRef
        ?: Advice::class.java.getDeclaredConstructor(Int::class.javaPrimitiveType, String::class.java, String::class.java, List::class.java, List::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
            .also { this.constructorRef = it }
    // The mask marks which parameters take default values, and the trailing null fills the
    // constructor's marker parameter.
    return localConstructor.newInstance(id, title, subtitle, blocks, tags, mask0, null)
  }

  override fun toJson(writer: JsonWriter, value: Advice?) {
    // A null Advice throws instead of being written as JSON null.
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    intAdapter.toJson(writer, value.id)
    writer.name("title")
    stringAdapter.toJson(writer, value.title)
    writer.name("subtitle")
    nullableStringAdapter.toJson(writer, value.subtitle)
    writer.name("blocks")
    listOfAdviceBlockAdapter.toJson(writer, value.blocks)
    writer.name("tags")
    listOfTagsAdapter.toJson(writer, value.tags)
    writer.endObject()
  }

  override fun toString(): String {
    return "GeneratedJsonAdapter(" + "Advice" + ')'
  }
}
