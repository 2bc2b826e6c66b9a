/*
 * Converts OrganisationAdvertisement to and from JSON with Moshi, matching keys by their position
 * in a fixed option list and handing each value to an adapter obtained once from the Moshi
 * instance. fromJson records in a bit mask which of the eight properties it saw. When all eight
 * were present it calls the primary constructor; otherwise it calls a cached reflective
 * constructor that applies the Kotlin defaults for the rest. toJson writes all eight keys in
 * declaration order.
 */
package fr.sytabex.appelles.core.model.resources

import app.resources.bookmarks.Tag
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.io.IOException
import java.lang.reflect.Constructor

internal class OrganisationAdvertisementJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<OrganisationAdvertisement>() {

    /**
     * selectName returns the index of a matched key in this list, so the order here must match the
     * when branches in fromJson.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of(
            "bannerUrl",
            "image_content_description",
            "id",
            "resourceId",
            "sort",
            "title",
            "url",
            "tags",
        )

    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(
            String::class.java,
            emptySet(),
            "bannerUrl",
        )

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(
            String::class.java,
            emptySet(),
            "imageContentDescription",
        )

    /**
     * The primitive int type is requested so values come back as Kotlin Int; the same adapter
     * serves both id and sort.
     */
    private val intAdapter: JsonAdapter<Int> =
        moshi.adapter(
            Int::class.javaPrimitiveType!!,
            emptySet(),
            "id",
        )

    private val listOfTagAdapter: JsonAdapter<List<Tag>> =
        moshi.adapter(
            Types.newParameterizedType(List::class.java, Tag::class.java),
            emptySet(),
            "tags",
        )

    /**
     * The reference is stored the first time a default-filling construction is needed. Volatile
     * makes the stored reference visible to other threads, and concurrent first calls just look
     * the constructor up more than once.
     */
    @Volatile
    @Suppress("UNCHECKED_CAST")
    private var constructorRef: Constructor<OrganisationAdvertisement>? = null

    override fun toString(): String {
        return "GeneratedJsonAdapter(OrganisationAdvertisement)"
    }

    @Throws(IOException::class)
    override fun fromJson(reader: JsonReader): OrganisationAdvertisement {
        reader.beginObject()
        var bannerUrl: String? = null
        var imageContentDescription: String? = null
        // The zero is only a placeholder: when the key is absent its mask bit stays set, and the
        // constructor replaces the zero with the declared default.
        var id: Int? = 0
        var resourceId: String? = null
        var sort: Int? = 0
        var title: String? = null
        var url: String? = null
        var tags: List<Tag>? = null
        // One bit per property, cleared once the property has been read.
        var mask: Int = -1

        while (reader.hasNext()) {
            // An unknown key yields -1, and both its name and its value are skipped so the reader
            // stays positioned on the next key.
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }

                0 -> {
                    bannerUrl = stringAdapter.fromJson(reader)
                    // A JSON null for a non-null property raises the exception built by
                    // Util.missingProperty instead of falling back to the default.
                    if (bannerUrl === null) {
                        throw Util.missingProperty("bannerUrl", "bannerUrl", reader)
                    } else {
                        mask = mask and 1.inv()
                    }
                }

                1 -> {
                    // Nullable properties accept an explicit JSON null and still clear their bit,
                    // so a null in the input overrides the declared default.
                    imageContentDescription = nullableStringAdapter.fromJson(reader)
                    mask = mask and 2.inv()
                }

                2 -> {
                    id = intAdapter.fromJson(reader)
                    if (id === null) {
                        throw Util.missingProperty("id", "id", reader)
                    } else {
                        mask = mask and 4.inv()
                    }
                }

                3 -> {
                    resourceId = nullableStringAdapter.fromJson(reader)
                    mask = mask and 8.inv()
                }

                4 -> {
                    sort = intAdapter.fromJson(reader)
                    if (sort === null) {
                        throw Util.missingProperty("sort", "sort", reader)
                    } else {
                        mask = mask and 0x10.inv()
                    }
                }

                5 -> {
                    title = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0x20.inv()
                }

                6 -> {
                    url = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0x40.inv()
                }

                7 -> {
                    tags = listOfTagAdapter.fromJson(reader)
                    if (tags === null) {
                        throw Util.missingProperty("tags", "tags", reader)
                    }
                    mask = mask and 0x80.inv()
                }
            }
        }
        reader.endObject()
        // Starting from -1, clearing bits 0x01 through 0x80 leaves 0xffffff00 when every key was
        // present. If sort was missing, bit 0x10 stays set, giving 0xffffff10 and the reflective
        // path below. A repeated key clears the same bit again, and its later value wins.
        return if (mask == 0xffffff00.toInt()) {
            @Suppress("UNCHECKED_CAST") OrganisationAdvertisement(
                bannerUrl as String,
                imageContentDescription,
                id!!,
                resourceId,
                sort!!,
                title,
                url,
                tags as List<Tag>
            )
        } else {
            // Some properties are missing: the synthetic constructor fills in their defaults.
            val localConstructor: Constructor<OrganisationAdvertisement> = constructorRef ?:
            OrganisationAdvertisement::class.java.getDeclaredConstructor(
                String::class.java,
                String::class.java,
                Int::class.javaPrimitiveType,
                String::class.java,
                Int::class.javaPrimitiveType,
                String::class.java,
                String::class.java,
                List::class.java,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also {
                constructorRef = it
            }
            // Set bits in the mask tell the synthetic constructor which arguments to ignore in
            // favour of defaults, and the trailing null fills its marker parameter.
            localConstructor.newInstance(
                bannerUrl, imageContentDescription, id, resourceId, sort, title, url, tags, mask, null
            )
        }
    }

    @Throws(IOException::class)
    override fun toJson(writer: JsonWriter, value_: OrganisationAdvertisement?) {
        // Null is rejected rather than written; wrapping the adapter with nullSafe handles null
        // values before they reach this method.
        if (value_ === null) {
            throw NullPointerException(
                "value_ was null! Wrap in .nullSafe() to write nullable values."
            )
        }else {
            // Every key is written even when its value is null; whether a JSON null actually
            // appears depends on the writer's serializeNulls setting.
            writer.beginObject()
            writer.name("bannerUrl")
            stringAdapter.toJson(writer, value_.bannerUrl)
            writer.name("image_content_description")
            nullableStringAdapter.toJson(writer, value_.imageContentDescription)
            writer.name("id")
            intAdapter.toJson(writer, value_.id)
            writer.name("resourceId")
            nullableStringAdapter.toJson(writer, value_.resourceId)
            writer.name("sort")
            intAdapter.toJson(writer, value_.sort)
            writer.name("title")
            nullableStringAdapter.toJson(writer, value_.title)
            writer.name("url")
            nullableStringAdapter.toJson(writer, value_.url)
            writer.name("tags")
            listOfTagAdapter.toJson(writer, value_.tags)
            writer.endObject()
        }
    }
}
