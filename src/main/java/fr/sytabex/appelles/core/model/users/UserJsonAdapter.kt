/*
 * Converts User to and from a JSON object through Moshi, handing each property's value to an
 * adapter obtained from the Moshi instance at construction. fromJson matches names against a fixed
 * options table, stores each value in a local, and clears a bit in an int mask for each
 * defaultable property it sees. If all of those were present, it calls the User constructor
 * directly. Otherwise it calls a reflectively found constructor that also takes the mask, so
 * absent properties receive their defaults. That constructor is cached after its first lookup, and
 * toJson writes all nine names in a fixed order.
 */
package fr.sytabex.appelles.core.model.users

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import fr.sytabex.appelles.core.model.resources.MediaObject
import app.users.UserRole
import java.lang.reflect.Constructor

/**
 * Reads and writes User by property name. id, role and veldaliaId are required and non-null. email
 * may be absent but not JSON null, and the other properties may be absent or null.
 */
class UserJsonAdapter(moshi: Moshi) : JsonAdapter<User>() {
    /**
     * The index of each name here is the value selectName returns, so this order must match the
     * branches in fromJson; reordering one without the other sends values to the wrong property.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "angelRelationships",
        "displayName",
        "email",
        "id",
        "latestTermsApproved",
        "photo",
        "role",
        "sector",
        "veldaliaId"
    )

    /**
     * Adapter for a JSON array of DaltaVo; its result is stored without a null check, matching the
     * nullable declared type.
     */
    private val angelRelationshipsAdapter: JsonAdapter<List<DaltaVo>?> =
        moshi.adapter(
            Types.newParameterizedType(
                List::class.java,
                DaltaVo::class.java
            ), emptySet(), "angelRelationships"
        )

    private val displayNameAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "displayName")

    private val emailAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "email")

    private val idAdapter: JsonAdapter<Int> =
        moshi.adapter(Int::class.javaPrimitiveType!!, emptySet(), "id")

    private val latestTermsApprovedAdapter: JsonAdapter<Boolean?> =
        moshi.adapter(Boolean::class.javaObjectType, emptySet(), "latestTermsApproved")

    private val photoAdapter: JsonAdapter<MediaObject?> =
        moshi.adapter(MediaObject::class.java, emptySet(), "photo")

    private val roleAdapter: JsonAdapter<UserRole> =
        moshi.adapter(UserRole::class.java, emptySet(), "role")

    private val sectorAdapter: JsonAdapter<UserSector?> =
        moshi.adapter(UserSector::class.java, emptySet(), "sector")

    @Volatile
    private var constructorCache: Constructor<User>? = null

    override fun fromJson(reader: JsonReader): User {
        reader.beginObject()

        var angelRelationships: List<DaltaVo>? = null
        var displayName: String? = null
        var email: String? = null
        var id: Int? = null
        var latestTermsApproved: Boolean? = null
        var photo: MediaObject? = null
        var role: UserRole? = null
        var sector: UserSector? = null
        var veldaliaId: Int? = null
        // All bits start set, and each defaultable property found clears its own bit:
        // angelRelationships 0, displayName 1, email 2, latestTermsApproved 4, photo 5, sector 7.
        // id, role and veldaliaId clear nothing (bits 3, 6 and 8 stay set); their presence is
        // checked through their locals after the loop.
        var mask = -1

        while (reader.hasNext()) {
            // If a name appears twice, the later value overwrites the earlier one and clearing the
            // bit again changes nothing.
            when (reader.selectName(options)) {
                -1 -> {
                    // selectName leaves an unmatched name unread, so both the name and its whole
                    // value are consumed here; unknown properties are ignored rather than
                    // rejected.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    angelRelationships = angelRelationshipsAdapter.fromJson(reader)
                    mask = mask and 0xFFFFFFFE.toInt()
                }
                1 -> {
                    displayName = displayNameAdapter.fromJson(reader)
                    mask = mask and 0xFFFFFFFD.toInt()
                }
                2 -> {
                    email = emailAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull(
                            "email",
                            "email",
                            reader
                        )
                    mask = mask and 0xFFFFFFFB.toInt()
                }
                3 -> {
                    id = idAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull(
                            "id",
                            "id",
                            reader
                        )
                }
                4 -> {
                    latestTermsApproved = latestTermsApprovedAdapter.fromJson(reader)
                    mask = mask and 0xFFFFFFEF.toInt()
                }
                5 -> {
                    photo = photoAdapter.fromJson(reader)
                    mask = mask and 0xFFFFFFDF.toInt()
                }
                6 -> {
                    role = roleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("role", "role", reader)
                }
                7 -> {
                    sector = sectorAdapter.fromJson(reader)
                    mask = mask and 0xFFFFFF7F.toInt()
                }
                8 -> {
                    // veldaliaId is read and written with the same Int adapter as id.
                    veldaliaId = idAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull(
                            "veldaliaId",
                            "veldaliaId",
                            reader
                        )
                }
            }
        }
        reader.endObject()
        // -184 is -1 with bits 0, 1, 2, 4, 5 and 7 cleared (1+2+4+16+32+128 = 183), meaning every
        // defaultable property appeared. For example, JSON holding only id, role, veldaliaId and
        // email clears just bit 2, giving -5, so the reflective path below runs.
        return if (mask == -184) {
            if (id == null) {
                throw Util.missingProperty("id", "id", reader)
            } else if (role == null) {
                throw Util.missingProperty("role", "role", reader)
            } else if (veldaliaId == null) {
                throw Util.missingProperty("veldaliaId", "veldaliaId", reader)
            } else {
                // The cast holds because a clear bit 2 means the email branch ran, and that branch
                // throws on null.
                User(
                    angelRelationships,
                    displayName,
                    email as String,
                    id,
                    latestTermsApproved,
                    photo,
                    role,
                    sector,
                    veldaliaId
                )
            }
        } else {
            // Read the volatile field once so the null check and the use see the same value.
            val localConstructor: Constructor<User>? = this.constructorCache
            // Synthetic constructor taking the defaults bit mask and the default-constructor marker
            val constructor: Constructor<User> = if (localConstructor == null) {
                val intType = Int::class.javaPrimitiveType!!
                val newConstructor =
                    User::class.java.getDeclaredConstructor(
                        List::class.java,
                        String::class.java,
                        String::class.java,
                        intType,
                        Boolean::class.javaObjectType,
                        MediaObject::class.java,
                        UserRole::class.java,
                        UserSector::class.java,
                        intType,
                        intType,
                        Util.DEFAULT_CONSTRUCTOR_MARKER
                    )
                this.constructorCache = newConstructor
                newConstructor
            } else {
                localConstructor
            }

            // For each defaultable parameter whose mask bit is still set, the constructor uses
            // that parameter's default instead of the null local passed in. The required values
            // are unwrapped first, throwing missingProperty for any that never appeared, and the
            // trailing null fills the marker parameter.
            constructor.newInstance(
                angelRelationships,
                displayName,
                email,
                (id ?: throw Util.missingProperty(
                    "id",
                    "id",
                    reader
                )), latestTermsApproved, photo, (role ?: throw Util.missingProperty(
                    "role",
                    "role",
                    reader
                )), sector, (veldaliaId ?: throw Util
                    .missingProperty("veldaliaId", "veldaliaId", reader)), mask, null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value: User?) {
        value ?: throw NullPointerException(
            "value_ was null! Wrap in .nullSafe() to write nullable values."
        )
        // Names are written in the same order as the options table; whether null values appear in
        // the output depends on the writer's serializeNulls setting.
        writer.beginObject()
        writer.name("angelRelationships")
        angelRelationshipsAdapter.toJson(writer, value.angelRelationships)
        writer.name("displayName")
        displayNameAdapter.toJson(writer, value.displayName)
        writer.name("email")
        emailAdapter.toJson(writer, value.email)
        writer.name("id")
        idAdapter.toJson(writer, value.id)
        writer.name("latestTermsApproved")
        latestTermsApprovedAdapter.toJson(writer, value.latestTermsApproved)
        writer.name("photo")
        photoAdapter.toJson(writer, value.photo)
        writer.name("role")
        roleAdapter.toJson(writer, value.role)
        writer.name("sector")
        sectorAdapter.toJson(writer, value.sector)
        writer.name("veldaliaId")
        idAdapter.toJson(writer, value.veldaliaId)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(User)"
}
