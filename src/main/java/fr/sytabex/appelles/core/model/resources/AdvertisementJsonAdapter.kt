/*
 * Moshi adapter for Advertisement that reads fields by name into locals and records which ones
 * appeared in a bitmask. It then builds the object either through the normal constructor or
 * through Kotlin's synthetic defaults constructor, which it looks up reflectively once and caches.
 * Writing emits all seven fields in declaration order through sub-adapters obtained from the Moshi
 * instance at construction.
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

/**
 * JSON adapter for [Advertisement].
 */
class AdvertisementJsonAdapter(
    moshi: Moshi
) : JsonAdapter<Advertisement>() {
    /**
     * A name's position in this list is the index selectName returns, so the list must line up
     * with the branches of the when in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "bannerUrl",
        "imageContentDescription", "id", "resourceId", "title", "url",
        "tags"
    )

    private val bannerUrlAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "bannerUrl")

    /**
     * This single nullable String adapter is reused for all four optional string fields.
     */
    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "imageContentDescription")
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "id")
    private val tagsAdapter: JsonAdapter<List<Tag>> =
        moshi.adapter(Types.newParameterizedType(List::class.java, Tag::class.java), emptySet(), "tags")

    @Volatile
    private var constructorRef: Constructor<Advertisement>? = null

    override fun fromJson(reader: JsonReader): Advertisement {
        // The mask starts with every bit set, and each property read clears its bit, from
        // bannerUrl at bit 0 to tags at bit 6. A bit still set afterwards marks a property missing
        // from the JSON.
        var mask = -1
        var bannerUrl: String? = null
        var imageContentDescription: String? = null
        // The 0 is never used as a value. If "id" is absent, bit 2 stays set and the defaults
        // constructor substitutes the declared default of -1.
        var id: Int? = 0
        var resourceId: String? = null
        var title: String? = null
        var url: String? = null
        var tags: List<Tag>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown property names and their values are skipped, so extra fields do not
                    // fail parsing.
                    reader.skipName()
                    reader.skipValue()
                }

                0 -> {
                    bannerUrl = bannerUrlAdapter.fromJson(reader)
                    // bannerUrl, id and tags are non-null in the class, so an explicit JSON null
                    // for any of them throws instead of falling back to the default.
                    if (bannerUrl == null) {
                        throw Util.unexpectedNull("bannerUrl", "bannerUrl", reader)
                    }

                    mask = mask and (1.inv())
                }

                1 -> {
                    imageContentDescription = nullableStringAdapter.fromJson(reader)
                    mask = mask and (2.inv())
                }

                2 -> {
                    id = intAdapter.fromJson(reader)
                    if (id == null) {
                        throw Util.unexpectedNull("id", "id", reader)
                    }

                    mask = mask and (4.inv())
                }

                3 -> {
                    resourceId = nullableStringAdapter.fromJson(reader)
                    mask = mask and (8.inv())
                }

                4 -> {
                    title = nullableStringAdapter.fromJson(reader)
                    mask = mask and (16.inv())
                }

                5 -> {
                    url = nullableStringAdapter.fromJson(reader)
                    mask = mask and (32.inv())
                }

                6 -> {
                    tags = tagsAdapter.fromJson(reader)
                    if (tags == null) {
                        throw Util.unexpectedNull("tags", "tags", reader)
                    }

                    mask = mask and (64.inv())
                }
            }
        }

        reader.endObject()
        // 0xffffff80 is the mask with its low seven bits cleared, meaning all seven properties
        // were present. If only "tags" is missing, the mask is 0xffffffc0 and the reflective path
        // runs instead.
        return if (mask == 0xffffff80.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            @Suppress("UNCHECKED_CAST")
            Advertisement(
                bannerUrl as String,
                imageContentDescription,
                id as Int,
                resourceId,
                title,
                url,
                tags as List<Tag>
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor
            @Suppress("UNCHECKED_CAST") val localConstructor: Constructor<Advertisement> =
                constructorRef ?: Advertisement::class.java.getDeclaredConstructor(
                    String::class.java,
                    String::class.java,
                    Int::class.javaPrimitiveType,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    List::class.java,
                    Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER
                ).also {
                    constructorRef = it
                }

            // The synthetic constructor takes the argument values, then the mask, in which each
            // set bit selects that parameter's default, and finally a null marker. With a mask of
            // 0xffffffc0, tags becomes emptyList().
            localConstructor.newInstance(
                bannerUrl,
                imageContentDescription,
                id,
                resourceId,
                title,
                url,
                tags,
                mask,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value: Advertisement?) {
        if (value == null) {
            // A null value is rejected here. Wrapping the adapter with nullSafe() makes it write
            // JSON null instead.
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("bannerUrl")
        bannerUrlAdapter.toJson(writer, value.bannerUrl)
        writer.name("imageContentDescription")
        nullableStringAdapter.toJson(writer, value.imageContentDescription)
        writer.name("id")
        intAdapter.toJson(writer, value.id)
        writer.name("resourceId")
        nullableStringAdapter.toJson(writer, value.resourceId)
        writer.name("title")
        nullableStringAdapter.toJson(writer, value.title)
        writer.name("url")
        nullableStringAdapter.toJson(writer, value.url)
        writer.name("tags")
        tagsAdapter.toJson(writer, value.tags)
        writer.endObject()
    }

    override fun toString(): String =
        buildString(35) { append("GeneratedJsonAdapter(").append("Advertisement").append(')') }
}
