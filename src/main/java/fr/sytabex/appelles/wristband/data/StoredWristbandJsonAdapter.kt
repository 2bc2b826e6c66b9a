/*
 * Converts StoredWristband to and from a JSON object with keys address and name, reading both
 * through one String adapter. fromJson records in a bit mask which keys appeared. When both
 * appeared it calls the plain constructor; otherwise it looks up the Kotlin defaults constructor
 * once and lets it fill the missing fields. toJson writes both keys for every non-null value.
 */
package fr.sytabex.appelles.wristband.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/** Moshi adapter reading and writing [StoredWristband] as a JSON object. */
class StoredWristbandJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<StoredWristband>() {

    /**
     * Looked up on the first incomplete object and then reused; a race between threads only
     * repeats the lookup.
     */
    @Volatile
    private var constructorRef: Constructor<StoredWristband>? = null

    /**
     * Key order sets the indices selectName returns: 0 for address, 1 for name.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("address", "name")

    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "address")

    override fun fromJson(reader: JsonReader): StoredWristband {
        reader.beginObject()
        var address: String? = null
        var name: String? = null
        // Bit 0 is cleared once "address" was read, bit 1 once "name" was read
        var mask = -1
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // An explicit JSON null throws, while an absent key falls back to the default.
                    address = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("address", "address", reader)
                    mask = mask and 1.inv()
                }
                1 -> {
                    name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name", reader)
                    mask = mask and 2.inv()
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Clearing bits 0 and 1 from -1 gives -4, so this means both keys were read.
        if (mask == -4) {
            return StoredWristband(address as String, name as String)
        }
        // Some fields are missing: let the defaults constructor fill them in
        val localConstructor = constructorRef
            ?: StoredWristband::class.java.getDeclaredConstructor(
                String::class.java,
                String::class.java,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER,
            ).also { constructorRef = it }
        // Each mask bit still set tells the defaults constructor to use that parameter's default;
        // for example, mask -2 keeps the address that was read and defaults name.
        return localConstructor.newInstance(address, name, mask, null)
    }

    override fun toJson(writer: JsonWriter, value: StoredWristband?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("address")
        stringAdapter.toJson(writer, value.address)
        writer.name("name")
        stringAdapter.toJson(writer, value.name)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(StoredWristband)"
}
