/*
 * Converts PoiType to and from JSON objects with keys id, name and color. fromJson records in a
 * bit mask which keys appeared. When all three did, it calls the constructor directly; otherwise
 * it calls the defaults constructor, found by reflection and cached, so missing keys take
 * PoiType's defaults. toJson writes all three keys.
 */
package fr.sytabex.appelles.core.model.resources

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class PoiTypeJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<PoiType>() {
    private val options: JsonReader.Options = JsonReader.Options.of(
        "id", "name", "color",
    )

    private val idAdapter: JsonAdapter<Int> = moshi.adapter(
        Integer.TYPE,
        emptySet(),
        "id",
    )

    private val stringAdapter: JsonAdapter<String?> = moshi.adapter(
        String::class.java,
        emptySet(),
        "name",
    )

    @Volatile
    private var cachedConstructor: Constructor<PoiType>? = null

    override fun toString(): String = "GeneratedJsonAdapter(PoiType)"

    override fun fromJson(reader: JsonReader): PoiType? {
        // 0 is only a placeholder. If id is absent, its bit stays set and the defaults constructor
        // substitutes -1.
        var id: Int = 0
        var name: String? = null
        var color: String? = null

        // A set bit marks a property that was not read and takes its default value.
        var mask = -1

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // A JSON null for id throws, since id is a non-null Int; only an absent key
                    // falls back to -1.
                    id = idAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
                    mask = mask and 0x1.inv()
                }
                1 -> {
                    // A JSON null also clears the bit here, so name is set to null explicitly,
                    // which matches its default.
                    name = stringAdapter.fromJson(reader)
                    mask = mask and 0x2.inv()
                }
                2 -> {
                    color = stringAdapter.fromJson(reader)
                    mask = mask and 0x4.inv()
                }
                -1 -> {
                    // Unknown keys are consumed along with their full values so that reading
                    // continues at the next name.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // With all three bits cleared the mask is 0xfffffff8. Example: {"id":4} clears only bit 0,
        // leaving 0xfffffffe, so the reflective path fills in name and color.
        return if (mask == 0xfffffff8.toInt()) {
            PoiType(id, name, color)
        } else {
            // The elvis with also caches the first lookup; concurrent first reads may each perform
            // it.
            val constructor = cachedConstructor
                ?: PoiType::class.java.getDeclaredConstructor(
                    Integer.TYPE,
                    String::class.java,
                    String::class.java,
                    Integer.TYPE,
                    Util.DEFAULT_CONSTRUCTOR_MARKER,
                ).also { cachedConstructor = it }
            // The mask follows the three values, and the trailing null fills the marker parameter.
            constructor.newInstance(
                id, name, color, mask, null,
            )
        }
    }

    override fun toJson(writer: JsonWriter, value: PoiType?) {
        // Only non-null values are accepted; wrap the adapter with nullSafe() for nullable
        // positions.
        if (value == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("id")
        idAdapter.toJson(writer, value.id)
        writer.name("name")
        stringAdapter.toJson(writer, value.name)
        writer.name("color")
        stringAdapter.toJson(writer, value.color)
        writer.endObject()
    }
}
