/*
 * Maps TellaNia to and from a JSON object with keys id, title, subtitle, headerUrl and ressources.
 * fromJson reads keys in any order, stores each in a local and clears its mask bit, and skips
 * unknown keys. If all five keys appeared it builds TellaNia directly. Otherwise it passes the
 * mask to a defaults constructor, found by reflection and cached. toJson writes the five keys back
 * under the same names.
 */
package fr.sytabex.appelles.core.model.resources

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * Reads and writes TellaNia. Every present key must be non-null, and absent keys take
 * the declared defaults.
 */
class TellaNiaJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<TellaNia>() {
    /**
     * Index n in this list is the selectName result for that key and owns mask bit 1 shl n. The
     * JSON key is ressources while the property is resources.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "id", "title", "subtitle", "headerUrl", "ressources",
    )

    private val idAdapter: JsonAdapter<Int> = moshi.adapter(
        Integer.TYPE,
        emptySet(),
        "id",
    )

    /**
     * One non-null String adapter serves title, subtitle and headerUrl.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(
        String::class.java,
        emptySet(),
        "title",
    )

    /**
     * Decodes the ressources array, passing each element through whatever adapter Moshi has for
     * TellaNiaResource.
     */
    private val resourcesAdapter: JsonAdapter<List<TellaNiaResource>> = moshi.adapter(
        Types.newParameterizedType(List::class.java, TellaNiaResource::class.java),
        emptySet(),
        "resources",
    )

    /**
     * Filled on the first read that lacks a key. Concurrent first reads may each look the
     * constructor up, and they store the same result.
     */
    @Volatile
    private var cachedConstructor: Constructor<TellaNia>? = null

    override fun toString(): String = "GeneratedJsonAdapter(TellaNia)"

    override fun fromJson(reader: JsonReader): TellaNia? {
        // 0 is a placeholder. An absent id keeps bit 0 set, and the constructor substitutes -1.
        var id: Int = 0
        var title: String? = null
        var subtitle: String? = null
        var headerUrl: String? = null
        var resources: List<TellaNiaResource>? = null

        // A set bit marks a property that was not read and takes its default value.
        var mask = -1

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    id = idAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
                    mask = mask and 0x1.inv()
                }
                1 -> {
                    title = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("title", "title", reader)
                    mask = mask and 0x2.inv()
                }
                2 -> {
                    subtitle = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("subtitle", "subtitle", reader)
                    mask = mask and 0x4.inv()
                }
                3 -> {
                    headerUrl = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("headerUrl", "headerUrl", reader)
                    mask = mask and 0x8.inv()
                }
                4 -> {
                    // The error names both the property, resources, and the JSON key, ressources.
                    resources = resourcesAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("resources", "ressources", reader)
                    mask = mask and 0x10.inv()
                }
                -1 -> {
                    // Unknown keys and their full values are consumed so that the loop stays on
                    // the next name.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // With five bits cleared the mask is 0xffffffe0. The !! assertions hold here because each
        // branch that cleared a bit also rejected null. Example: {"id":2,"title":"A"} leaves mask
        // 0xfffffffc, so subtitle and headerUrl become empty strings and resources an empty list.
        return if (mask == 0xffffffe0.toInt()) {
            TellaNia(id, title!!, subtitle!!, headerUrl!!, resources!!)
        } else {
            // Parameter types must mirror TellaNia's constructor in order, followed by the int
            // mask and the marker.
            val localConstructor = cachedConstructor
                ?: TellaNia::class.java.getDeclaredConstructor(
                    Integer.TYPE,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    List::class.java,
                    Integer.TYPE,
                    Util.DEFAULT_CONSTRUCTOR_MARKER,
                ).also { cachedConstructor = it }
            // Null locals for absent properties are replaced by defaults, because their bits are
            // still set.
            localConstructor.newInstance(
                id,
                title,
                subtitle,
                headerUrl,
                resources,
                mask,
                null,
            )
        }
    }

    override fun toJson(writer: JsonWriter, value: TellaNia?) {
        // Only non-null values are accepted; nullSafe() is needed for nullable positions.
        if (value == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("id")
        idAdapter.toJson(writer, value.id)
        writer.name("title")
        stringAdapter.toJson(writer, value.title)
        writer.name("subtitle")
        stringAdapter.toJson(writer, value.subtitle)
        writer.name("headerUrl")
        stringAdapter.toJson(writer, value.headerUrl)
        // Written as ressources to match the key fromJson expects.
        writer.name("ressources")
        resourcesAdapter.toJson(writer, value.resources)
        writer.endObject()
    }
}
