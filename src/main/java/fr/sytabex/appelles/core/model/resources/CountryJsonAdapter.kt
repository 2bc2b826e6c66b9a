/*
 * Converts Country to and from a JSON object with Moshi. The constructor fetches one child adapter
 * per property. fromJson reads keys in any order and clears one bit of a mask for each property it
 * sees. It then calls the plain constructor if all four appeared; otherwise it passes the mask to
 * the Kotlin defaults constructor, found by reflection and cached, so absent properties take their
 * declared defaults. toJson writes all four keys in a fixed order.
 */
package fr.sytabex.appelles.core.model.resources

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

@Suppress("unused", "ObjectPropertyName", "PrivatePropertyName")
internal class `CountryJsonAdapter`(
    moshi: Moshi,
) : JsonAdapter<Country>() {
    /**
     * Capacity 29 is the label's length: 20 + 1 + 7 + 1 characters.
     */
    public override fun toString(): String = buildString(29) {
        append("GeneratedJsonAdapter")
        append('(')
        append("Country")
        append(')')
    }

    /**
     * selectName returns an index into this list, so this order must match the branches 0 to 3 in
     * fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("emoji", "id", "name", "sectors")

    private val `emojiAdapter`: JsonAdapter<String?>

    private val `idAdapter`: JsonAdapter<Int>

    private val `nameAdapter`: JsonAdapter<String>

    private val `sectorsAdapter`: JsonAdapter<List<SectorSummary>>

    init {
        val `emptySet`: Set<Annotation> = emptySet()
        `emojiAdapter` = moshi.adapter<String?>(String::class.java, `emptySet`, "emoji")
        `idAdapter` = moshi.adapter<Int>(Int::class.java, `emptySet`, "id")
        `nameAdapter` = moshi.adapter<String>(String::class.java, `emptySet`, "name")
        `sectorsAdapter` =
            moshi.adapter<List<SectorSummary>>(Types.newParameterizedType(MutableList::class.java,
                SectorSummary::class.java),
                    `emptySet`, "sectors")
    }

    /**
     * Caches the defaults constructor across calls. Volatile makes a stored lookup visible to
     * other threads; until one is seen, a call may repeat the lookup.
     */
    @Volatile
    private var constructorRef: Constructor<Country>? = null

    public override fun fromJson(reader: JsonReader): Country = try {
        reader.beginObject()
        var `emojiValue`: String? = null
        var `idValue`: Int? = 0
        var `nameValue`: String? = null
        var `sectorsValue`: List<SectorSummary>? = null
        // A set bit i means parameter i was not read and should take its default. Starting from -1
        // marks every parameter as missing; each branch clears its own bit, from emoji at bit 0 to
        // sectors at bit 3.
        var `mask0`: Int = -1
        var `result`: Country? = null
        // Iterate over the JSON payload
        while (reader.hasNext()) {
            // If a key repeats, the later value overwrites the earlier one, and its bit stays
            // cleared.
            when(reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it
                    reader.skipName()
                    reader.skipValue()
                }
                // Deserialize properties
                0 -> {
                    // An explicit JSON null for emoji is kept and counts as present, because the
                    // property is nullable.
                    `emojiValue` = `emojiAdapter`.fromJson(reader)
                    `mask0` = `mask0` and 0xfffffffe.toInt()
                }
                1 -> {
                    // An explicit null for id, name or sectors throws here instead of falling back
                    // to the default.
                    `idValue` = `idAdapter`.fromJson(reader) ?: throw Util.unexpectedNull("id", "id",
                            reader)
                    `mask0` = `mask0` and 0xfffffffd.toInt()
                }
                2 -> {
                    `nameValue` = `nameAdapter`.fromJson(reader) ?: throw Util.unexpectedNull("name",
                            "name", reader)
                    `mask0` = `mask0` and 0xfffffffb.toInt()
                }
                3 -> {
                    `sectorsValue` = `sectorsAdapter`.fromJson(reader) ?: throw Util.unexpectedNull("sectors", "sectors",
                            reader)
                    `mask0` = `mask0` and 0xfffffff7.toInt()
                }
            }
        }

        reader.endObject()
        // The mask equals 0xfffffff0 only when all four low bits are cleared. For example, JSON
        // with just id and name leaves 0xfffffff9, so emoji gets null and sectors gets an empty
        // list.
        if (`mask0` == 0xfffffff0.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            `result` = Country(
                    emoji = `emojiValue`,
                    id = `idValue` as Int,
                    name = `nameValue` as String,
                    sectors = `sectorsValue` as List<SectorSummary>
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor
            @Suppress("UNCHECKED_CAST")
            val `localConstructor`: Constructor<Country> = this.constructorRef ?: Country::class.java.getDeclaredConstructor(String::class.java, Int::class.javaPrimitiveType, String::class.java, List::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                this.constructorRef = it
            }
            // The mask tells the constructor which arguments to replace with defaults, so the
            // placeholder 0 in idValue is ignored when bit 1 is set. The trailing null fills the
            // marker parameter.
            `result` = `localConstructor`.newInstance(
                    `emojiValue`,
                    `idValue`,
                    `nameValue`,
                    `sectorsValue`,
                    `mask0`, null
            )
        }

        `result`
    } catch (thr: Throwable) {
        throw thr
    }

    public override fun toJson(writer: JsonWriter, value_: Country?): Unit {
        val localWriter = writer
        // A null Country is rejected rather than written as a JSON null.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        localWriter.name("emoji")
        `emojiAdapter`.toJson(localWriter, value_.emoji)
        localWriter.name("id")
        `idAdapter`.toJson(localWriter, value_.id)
        localWriter.name("name")
        `nameAdapter`.toJson(localWriter, value_.name)
        localWriter.name("sectors")
        `sectorsAdapter`.toJson(localWriter, value_.sectors)
        writer.endObject()
    }
}
