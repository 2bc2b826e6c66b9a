/*
 * Reads and writes MediaObject as a JSON object with Moshi. fromJson clears a mask bit for each
 * key it reads. If both keys appeared, it calls the constructor directly. Otherwise it passes the
 * mask to the defaults constructor, looked up by reflection and cached, so a missing contentUrl
 * becomes null and a missing id becomes -1. toJson writes both keys in a fixed order.
 */
package fr.sytabex.appelles.core.model.resources

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

@Suppress("unused", "ObjectPropertyName", "PrivatePropertyName")
internal class `MediaObjectJsonAdapter`(
    moshi: Moshi,
) : JsonAdapter<MediaObject>() {
    /**
     * Capacity 33 is the label's length: 20 + 1 + 11 + 1 characters.
     */
    public override fun toString(): String = buildString(33) {
        append("GeneratedJsonAdapter")
        append('(')
        append("MediaObject")
        append(')')
    }

    /**
     * selectName returns an index into this list, so the branches 0 and 1 in fromJson depend on
     * this order.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("contentUrl", "id")

    private val `contentUrlAdapter`: JsonAdapter<String?>

    private val `idAdapter`: JsonAdapter<Int>

    init {
        val `emptySet`: Set<Annotation> = emptySet()
        `contentUrlAdapter` = moshi.adapter<String?>(String::class.java, `emptySet`, "contentUrl")
        `idAdapter` = moshi.adapter<Int>(Int::class.java, `emptySet`, "id")
    }

    @Volatile
    private var constructorRef: Constructor<MediaObject>? = null

    public override fun fromJson(reader: JsonReader): MediaObject = try {
        reader.beginObject()
        var `contentUrlValue`: String? = null
        var `idValue`: Int? = 0
        // Bit 0 marks contentUrl as unread and bit 1 marks id. Starting from -1 means both
        // parameters default until they are read.
        var `mask0`: Int = -1
        var `result`: MediaObject? = null
        // Iterate over the JSON payload
        while (reader.hasNext()) {
            when(reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it
                    reader.skipName()
                    reader.skipValue()
                }
                // Deserialize properties
                0 -> {
                    `contentUrlValue` = `contentUrlAdapter`.fromJson(reader)
                    `mask0` = `mask0` and 0xfffffffe.toInt()
                }
                1 -> {
                    // An explicit null id throws rather than falling back to -1.
                    `idValue` = `idAdapter`.fromJson(reader) ?: throw Util.unexpectedNull("id", "id",
                            reader)
                    `mask0` = `mask0` and 0xfffffffd.toInt()
                }
            }
        }

        reader.endObject()
        // 0xfffffffc means both bits are cleared. With only contentUrl present the mask is
        // 0xfffffffe, so the set bit 1 makes the constructor use the default id -1 instead of the
        // placeholder 0.
        if (`mask0` == 0xfffffffc.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            `result` = MediaObject(
                    contentUrl = `contentUrlValue`,
                    id = `idValue` as Int
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor
            @Suppress("UNCHECKED_CAST")
            val `localConstructor`: Constructor<MediaObject> = this.constructorRef ?: MediaObject::class.java.getDeclaredConstructor(String::class.java, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                this.constructorRef = it
            }
            `result` = `localConstructor`.newInstance(
                    `contentUrlValue`,
                    `idValue`,
                    `mask0`, null
            )
        }

        `result`
    } catch (thr: Throwable) {
        throw thr
    }

    public override fun toJson(writer: JsonWriter, value_: MediaObject?): Unit {
        val localWriter = writer
        // A null MediaObject is rejected rather than written as a JSON null.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        localWriter.name("contentUrl")
        `contentUrlAdapter`.toJson(localWriter, value_.contentUrl)
        localWriter.name("id")
        `idAdapter`.toJson(localWriter, value_.id)
        writer.endObject()
    }
}
