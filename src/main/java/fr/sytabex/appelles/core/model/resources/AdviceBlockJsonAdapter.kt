/*
 * Converts JSON objects to and from AdviceBlock with Moshi, reading keys in any order and writing
 * all six in a fixed order. fromJson records which keys appeared in a bit mask. When every key was
 * read it calls the primary constructor; otherwise it calls a reflective default-argument
 * constructor so AdviceBlock's own default values fill the gaps. That constructor is looked up
 * once and kept in constructorRef.
 */
package fr.sytabex.appelles.core.model.resources

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class AdviceBlockJsonAdapter(moshi: Moshi) : JsonAdapter<AdviceBlock>() {
  /**
   * Option indexes 0 to 5 match the when branches in fromJson and the bit each branch clears.
   */
  private val options: JsonReader.Options =
      JsonReader.Options.of("id", "title", "subtitle", "content", "externalLinkUrl", "externalLinkLabel")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "id")

  private val stringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "title")

  @Volatile
  private var constructorRef: Constructor<AdviceBlock>? = null

  override fun fromJson(reader: JsonReader): AdviceBlock {
    reader.beginObject()
    var id: Int = 0
    // Starts with every bit set; each key read clears its own bit, so a bit still set at the end
    // means that key was absent.
    var mask0 = -1
    var title: String? = null
    var subtitle: String? = null
    var content: String? = null
    var externalLinkUrl: String? = null
    var externalLinkLabel: String? = null
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // A JSON null for id throws here because id is a non-null Int, while the five string
          // fields accept null.
          id = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
          mask0 = mask0 and (1 shl 0).inv()
        }
        1 -> {
          title = stringAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 1).inv()
        }
        2 -> {
          subtitle = stringAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 2).inv()
        }
        3 -> {
          content = stringAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 3).inv()
        }
        4 -> {
          externalLinkUrl = stringAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 4).inv()
        }
        5 -> {
          externalLinkLabel = stringAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 5).inv()
        }
        -1 -> {
          // Unknown keys are skipped along with their values, so extra fields in the input do not
          // stop parsing.
          reader.skipName(); reader.skipValue()
        }
      }
    }
    reader.endObject()
    // -64 is -1 with the six low bits cleared, meaning every key was present. Example: input with
    // only title and content gives -1 with bits 1 and 3 cleared, which is -11, so the constructor
    // path runs and id gets its default of -1.
    if (mask0 == -64) {
      return AdviceBlock(id, title, subtitle, content, externalLinkUrl, externalLinkLabel)
    }
    val localConstructor: Constructor<AdviceBlock> = this.constructorRef
        ?: AdviceBlock::class.java.getDeclaredConstructor(Int::class.javaPrimitiveType, String::class.java, String::class.java, String::class.java, String::class.java, String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
            .also { this.constructorRef = it }
    // The mask tells the default-argument constructor which parameters to replace with defaults;
    // the trailing null fills its marker parameter.
    return localConstructor.newInstance(id, title, subtitle, content, externalLinkUrl, externalLinkLabel, mask0, null)
  }

  override fun toJson(writer: JsonWriter, value: AdviceBlock?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    intAdapter.toJson(writer, value.id)
    writer.name("title")
    stringAdapter.toJson(writer, value.title)
    writer.name("subtitle")
    stringAdapter.toJson(writer, value.subtitle)
    writer.name("content")
    stringAdapter.toJson(writer, value.content)
    writer.name("externalLinkUrl")
    stringAdapter.toJson(writer, value.externalLinkUrl)
    writer.name("externalLinkLabel")
    stringAdapter.toJson(writer, value.externalLinkLabel)
    writer.endObject()
  }

  override fun toString(): String {
    return "GeneratedJsonAdapter(" + "AdviceBlock" + ')'
  }
}
