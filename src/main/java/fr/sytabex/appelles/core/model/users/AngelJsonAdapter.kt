/*
 * Reads and writes Angel as a JSON object with the keys displayName, email, id, photo and
 * veldaliaId. fromJson collects values into nullable locals and tracks the keys that have defaults
 * in mask0. After the object closes, it requires id and veldaliaId and throws a missing-property
 * error if either never appeared. If all three keys with defaults came in, it calls the
 * constructor directly. Otherwise it uses Kotlin's default-argument constructor, looked up once
 * and cached in constructorRef. toJson writes all five keys in a fixed order.
 */
package fr.sytabex.appelles.core.model.users

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import fr.sytabex.appelles.core.model.resources.MediaObject
import java.lang.reflect.Constructor

public class AngelJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<Angel>() {
  private val options: JsonReader.Options = JsonReader.Options.of("displayName", "email", "id",
      "photo", "veldaliaId")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
      emptySet(), "displayName")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter<Int>(Int::class.java, emptySet(), "id")

  /**
   * The declared type is nullable, so a JSON null for photo is accepted and stored, unlike a null
   * for any other key.
   */
  private val photoAdapter: JsonAdapter<MediaObject?> =
      moshi.adapter<MediaObject?>(MediaObject::class.java, emptySet(), "photo")

  @Volatile
  private var constructorRef: Constructor<Angel>? = null

  override fun fromJson(reader: JsonReader): Angel {
    var displayName: String? = null
    var email: String? = null
    // id and veldaliaId have no defaults, so they start null and are checked after the object
    // closes.
    var id: Int? = null
    var photo: MediaObject? = null
    var veldaliaId: Int? = null
    // Bits: displayName 0, email 1, photo 3. Bits 2 and 4 belong to id and veldaliaId and are never
    // cleared, since those parameters have no defaults.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          displayName = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("displayName",
              "displayName", reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          email = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("email", "email",
              reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        // No mask bit changes here. Because id has no default, its presence is checked by the null
        // test after the loop.
        2 -> id = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
        3 -> {
          // An explicit null still clears bit 3, so the constructor keeps the given null instead
          // of taking the default.
          photo = photoAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        4 -> veldaliaId = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("veldaliaId",
            "veldaliaId", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xfffffff4 is -1 with bits 0, 1 and 3 cleared. Example: with every key except photo, mask0
    // is 0xfffffffc, so this test fails and the reflective path fills photo from its default.
    if (mask0 == 0xfffffff4.toInt()) {
      // All parameters present, invoke the constructor directly.
      return Angel(
          displayName = displayName!!,
          email = email!!,
          id = id ?: throw Util.missingProperty("id", "id", reader),
          photo = photo,
          veldaliaId = veldaliaId ?: throw Util.missingProperty("veldaliaId", "veldaliaId", reader)
      )
    }
    // The parameter types follow Angel's constructor order, with primitive Int for id, veldaliaId
    // and the mask, and the marker last.
    val localConstructor = constructorRef ?:
        Angel::class.java.getDeclaredConstructor(String::class.java, String::class.java,
        Int::class.javaPrimitiveType, MediaObject::class.java, Int::class.javaPrimitiveType,
        Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
        constructorRef = it
    }
    // A missing id or veldaliaId throws on this path too. For {"id":1,"veldaliaId":2}, mask0 stays -1,
    // so displayName and email default to "" and photo to null.
    return localConstructor.newInstance(
        displayName,
        email,
        id ?: throw Util.missingProperty("id", "id", reader),
        photo,
        veldaliaId ?: throw Util.missingProperty("veldaliaId", "veldaliaId", reader),
        mask0,
        null
    )
  }

  override fun toJson(writer: JsonWriter, value: Angel?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("displayName")
    stringAdapter.toJson(writer, value.displayName)
    writer.name("email")
    stringAdapter.toJson(writer, value.email)
    writer.name("id")
    intAdapter.toJson(writer, value.id)
    writer.name("photo")
    photoAdapter.toJson(writer, value.photo)
    writer.name("veldaliaId")
    intAdapter.toJson(writer, value.veldaliaId)
    writer.endObject()
  }

  public override fun toString(): String = buildString(27) {
      append("GeneratedJsonAdapter(").append("Angel").append(')') }
}
