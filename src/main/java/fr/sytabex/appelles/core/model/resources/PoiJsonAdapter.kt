/*
 * Converts Poi objects to and from JSON objects with Moshi, mapping 27 keys onto Kotlin
 * properties. fromJson walks the object once. It matches each key through the options table to a
 * numbered slot, stores the value in a local and clears that slot's bit in a mask, and skips
 * unknown keys. When every key was seen it calls Poi's constructor directly. Otherwise it calls
 * the synthetic defaults constructor, found by reflection and cached, passing the mask so that
 * absent properties take their declared defaults. toJson writes the same keys in the same order
 * through the shared delegate adapters.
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
 * Delegate adapters are resolved from the given Moshi once, at construction, and reused for every
 * read and write.
 */
class PoiJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<Poi>() {
    /**
     * The position of each key in this list is the index selectName returns for it, and index n
     * also owns mask bit 1 shl n. Moving a key means changing its when branch and its bit
     * together. Keys not listed here yield -1.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "id", "address", "address_2", "city", "contact", "country",
        "description", "full_address", "latitude", "longitude", "email",
        "name", "phone", "poiUpdateDate", "subtitle", "zipcode", "website",
        "schedule", "services", "public_receved", "facebook", "twitter",
        "linkedin", "instagram", "reservation_link", "types", "image",
    )

    /**
     * It is typed as non-null String, yet fromJson still returns null for a JSON null, which is
     * why the id branch checks the result.
     */
    private val idAdapter: JsonAdapter<String> = moshi.adapter(
        String::class.java,
        emptySet(),
        "id",
    )

    /**
     * One adapter serves every nullable String property, so a JSON null clears the bit and leaves
     * the property null rather than its default.
     */
    private val stringAdapter: JsonAdapter<String?> = moshi.adapter(
        String::class.java,
        emptySet(),
        "address",
    )

    /**
     * Uses the boxed Double type so that latitude and longitude can hold null; both properties
     * share this adapter.
     */
    private val doubleAdapter: JsonAdapter<Double?> = moshi.adapter(
        Double::class.javaObjectType,
        emptySet(),
        "latitude",
    )

    /**
     * Decodes the types array, passing each element to whatever adapter Moshi provides for
     * PoiType.
     */
    private val typesAdapter: JsonAdapter<List<PoiType>?> = moshi.adapter(
        Types.newParameterizedType(List::class.java, PoiType::class.java),
        emptySet(),
        "types",
    )

    /**
     * Filled lazily by the first read that lacks a key. Two threads may both perform the lookup;
     * whichever stores last wins, and the constructor is the same either way.
     */
    @Volatile
    private var cachedConstructor: Constructor<Poi>? = null

    override fun toString(): String = "GeneratedJsonAdapter(Poi)"

    override fun fromJson(reader: JsonReader): Poi? {
        // A null local alone cannot tell an absent key from a JSON null, so the mask records which
        // keys were actually read.
        var id: String? = null
        var address: String? = null
        var address2: String? = null
        var city: String? = null
        var contact: String? = null
        var country: String? = null
        var description: String? = null
        var fullAddress: String? = null
        var latitude: Double? = null
        var longitude: Double? = null
        var email: String? = null
        var name: String? = null
        var phone: String? = null
        var poiUpdateDate: String? = null
        var subtitle: String? = null
        var zipcode: String? = null
        var website: String? = null
        var schedule: String? = null
        var services: String? = null
        var publicReceived: String? = null
        var facebook: String? = null
        var twitter: String? = null
        var linkedIn: String? = null
        var instagram: String? = null
        var reservationLink: String? = null
        var types: List<PoiType>? = null
        var imageUrl: String? = null

        // A set bit marks a property that was not read and takes its default value.
        var mask = -1

        reader.beginObject()
        while (reader.hasNext()) {
            // Keys may arrive in any order. A repeated key overwrites the earlier value and clears
            // a bit that is already cleared.
            when (reader.selectName(options)) {
                0 -> {
                    id = idAdapter.fromJson(reader)
                    // An explicit JSON null for id is rejected here. An absent id is not rejected
                    // and is left to the defaults constructor.
                    if (id == null) throw Util.unexpectedNull("id", "id", reader)
                    mask = mask and 0x1.inv()
                }
                // Each branch stores the value and clears bit n for option n. For example, city is
                // option 3, so 0x8.inv() clears bit 3.
                1 -> { address = stringAdapter.fromJson(reader); mask = mask and 0x2.inv() }
                2 -> { address2 = stringAdapter.fromJson(reader); mask = mask and 0x4.inv() }
                3 -> { city = stringAdapter.fromJson(reader); mask = mask and 0x8.inv() }
                4 -> { contact = stringAdapter.fromJson(reader); mask = mask and 0x10.inv() }
                5 -> { country = stringAdapter.fromJson(reader); mask = mask and 0x20.inv() }
                6 -> { description = stringAdapter.fromJson(reader); mask = mask and 0x40.inv() }
                7 -> { fullAddress = stringAdapter.fromJson(reader); mask = mask and 0x80.inv() }
                8 -> { latitude = doubleAdapter.fromJson(reader); mask = mask and 0x100.inv() }
                9 -> { longitude = doubleAdapter.fromJson(reader); mask = mask and 0x200.inv() }
                10 -> { email = stringAdapter.fromJson(reader); mask = mask and 0x400.inv() }
                11 -> { name = stringAdapter.fromJson(reader); mask = mask and 0x800.inv() }
                12 -> { phone = stringAdapter.fromJson(reader); mask = mask and 0x1000.inv() }
                13 -> { poiUpdateDate = stringAdapter.fromJson(reader); mask = mask and 0x2000.inv() }
                14 -> { subtitle = stringAdapter.fromJson(reader); mask = mask and 0x4000.inv() }
                15 -> { zipcode = stringAdapter.fromJson(reader); mask = mask and 0x8000.inv() }
                16 -> { website = stringAdapter.fromJson(reader); mask = mask and 0x10000.inv() }
                17 -> { schedule = stringAdapter.fromJson(reader); mask = mask and 0x20000.inv() }
                18 -> { services = stringAdapter.fromJson(reader); mask = mask and 0x40000.inv() }
                19 -> { publicReceived = stringAdapter.fromJson(reader); mask = mask and 0x80000.inv() }
                20 -> { facebook = stringAdapter.fromJson(reader); mask = mask and 0x100000.inv() }
                21 -> { twitter = stringAdapter.fromJson(reader); mask = mask and 0x200000.inv() }
                22 -> { linkedIn = stringAdapter.fromJson(reader); mask = mask and 0x400000.inv() }
                23 -> { instagram = stringAdapter.fromJson(reader); mask = mask and 0x800000.inv() }
                24 -> { reservationLink = stringAdapter.fromJson(reader); mask = mask and 0x1000000.inv() }
                25 -> {
                    types = typesAdapter.fromJson(reader)
                    mask = mask and 0x2000000.inv()
                }
                26 -> { imageUrl = stringAdapter.fromJson(reader); mask = mask and 0x4000000.inv() }
                -1 -> {
                    // For an unknown key, both the name and its whole value, including nested
                    // objects or arrays, are skipped so the loop lands on the next name.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // Bits 0 to 26 belong to the 27 properties. Once all are cleared only the top five bits
        // remain, giving 0xf8000000. Example: a document missing only image leaves bit 26
        // (0x4000000) set, so the mask is 0xfc000000 and the else branch runs.
        if (mask == 0xf8000000.toInt()) {
            return Poi(
                id = id as String,
                address = address,
                address2 = address2,
                city = city,
                contact = contact,
                country = country,
                description = description,
                fullAddress = fullAddress,
                latitude = latitude,
                longitude = longitude,
                email = email,
                name = name,
                phone = phone,
                poiUpdateDate = poiUpdateDate,
                subtitle = subtitle,
                zipcode = zipcode,
                website = website,
                schedule = schedule,
                services = services,
                publicReceived = publicReceived,
                facebook = facebook,
                twitter = twitter,
                linkedIn = linkedIn,
                instagram = instagram,
                reservationLink = reservationLink,
                types = types,
                imageUrl = imageUrl,
            )
        } else {
            var constructor = cachedConstructor
            if (constructor == null) {
                // The parameter list must mirror Poi's primary constructor in order and type,
                // followed by the int mask and the marker, or the lookup throws
                // NoSuchMethodException.
                constructor = Poi::class.java.getDeclaredConstructor(
                    String::class.java, String::class.java, String::class.java, String::class.java,
                    String::class.java, String::class.java, String::class.java, String::class.java,
                    Double::class.javaObjectType, Double::class.javaObjectType, String::class.java,
                    String::class.java, String::class.java, String::class.java, String::class.java,
                    String::class.java, String::class.java, String::class.java, String::class.java,
                    String::class.java, String::class.java, String::class.java, String::class.java,
                    String::class.java, String::class.java, List::class.java, String::class.java,
                    Integer.TYPE, Util.DEFAULT_CONSTRUCTOR_MARKER,
                )
                cachedConstructor = constructor
            }
            // The mask follows the 27 values, and the constructor replaces each argument whose bit
            // is set with its default. The null passed for an absent property is therefore
            // ignored.
            val result = constructor.newInstance(
                id, address, address2, city, contact, country, description, fullAddress,
                latitude, longitude, email, name, phone, poiUpdateDate, subtitle,
                zipcode, website, schedule, services, publicReceived, facebook, twitter,
                linkedIn, instagram, reservationLink, types, imageUrl, mask,
                null,
            )
            return result
        }
    }

    override fun toJson(writer: JsonWriter, value: Poi?) {
        // Only a non-null Poi is accepted; callers that may hold null must wrap this adapter with
        // nullSafe().
        if (value == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        // Every key is named, including those whose value is null. Whether a null-valued key is
        // kept depends on the writer's serializeNulls setting.
        writer.name("id")
        idAdapter.toJson(writer, value.id)
        writer.name("address")
        stringAdapter.toJson(writer, value.address)
        writer.name("address_2")
        stringAdapter.toJson(writer, value.address2)
        writer.name("city")
        stringAdapter.toJson(writer, value.city)
        writer.name("contact")
        stringAdapter.toJson(writer, value.contact)
        writer.name("country")
        stringAdapter.toJson(writer, value.country)
        writer.name("description")
        stringAdapter.toJson(writer, value.description)
        writer.name("full_address")
        stringAdapter.toJson(writer, value.fullAddress)
        writer.name("latitude")
        doubleAdapter.toJson(writer, value.latitude)
        writer.name("longitude")
        doubleAdapter.toJson(writer, value.longitude)
        writer.name("email")
        stringAdapter.toJson(writer, value.email)
        writer.name("name")
        stringAdapter.toJson(writer, value.name)
        writer.name("phone")
        stringAdapter.toJson(writer, value.phone)
        writer.name("poiUpdateDate")
        stringAdapter.toJson(writer, value.poiUpdateDate)
        writer.name("subtitle")
        stringAdapter.toJson(writer, value.subtitle)
        writer.name("zipcode")
        stringAdapter.toJson(writer, value.zipcode)
        writer.name("website")
        stringAdapter.toJson(writer, value.website)
        writer.name("schedule")
        stringAdapter.toJson(writer, value.schedule)
        writer.name("services")
        stringAdapter.toJson(writer, value.services)
        // Key spellings here must match the options entries so that written JSON reads back into
        // the same properties.
        writer.name("public_receved")
        stringAdapter.toJson(writer, value.publicReceived)
        writer.name("facebook")
        stringAdapter.toJson(writer, value.facebook)
        writer.name("twitter")
        stringAdapter.toJson(writer, value.twitter)
        writer.name("linkedin")
        stringAdapter.toJson(writer, value.linkedIn)
        writer.name("instagram")
        stringAdapter.toJson(writer, value.instagram)
        writer.name("reservation_link")
        stringAdapter.toJson(writer, value.reservationLink)
        writer.name("types")
        typesAdapter.toJson(writer, value.types)
        writer.name("image")
        stringAdapter.toJson(writer, value.imageUrl)
        writer.endObject()
    }
}
