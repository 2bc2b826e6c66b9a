/*
 * Reads and writes LoginUserResponse as a JSON object with Moshi. Each of the eleven keys goes to
 * a per-type delegate adapter built once from the supplied Moshi. fromJson matches keys to options
 * by position, collects values in nullable locals and tracks in an int mask which defaulted
 * properties appeared. After the object closes, it calls the primary constructor, or, if any
 * defaulted key was absent, Kotlin's synthetic defaults constructor, which is found by reflection
 * and kept in constructorCache. toJson writes every property back under the same keys in
 * declaration order.
 */
package fr.sytabex.appelles.core.network.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import fr.sytabex.appelles.core.model.resources.MediaObject
import fr.sytabex.appelles.core.model.users.DaltaVo
import fr.sytabex.appelles.core.model.users.UserSector
import java.lang.reflect.Constructor
import app.users.UserRole

class LoginUserResponseJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<LoginUserResponse>() {
    /**
     * Filled by the first fromJson call that needs the defaults constructor; volatile so a
     * constructor stored by one thread is visible to others, and concurrent first calls at worst
     * repeat the reflective lookup.
     */
    @Volatile
    private var constructorCache: Constructor<LoginUserResponse>? = null

    /**
     * selectName returns the position of the matched name in this list, so this order must stay in
     * step with the when branches in fromJson and with the mask, where a defaulted key at position
     * n clears bit 1 shl n.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of(
            "angelRelationships",
            "displayName",
            "email",
            "id",
            "latestTermsApproved",
            "photo",
            "role",
            "sector",
            "loginVeldalia",
            "passwordVeldalia",
            "veldaliaId",
        )

    private val nullableListOfDaltaVoAdapter: JsonAdapter<List<DaltaVo>?> =
        moshi.adapter(
            Types.newParameterizedType(List::class.java, DaltaVo::class.java),
            emptySet(),
            "angelRelationships",
        )

    /**
     * One nullable String adapter serves displayName, loginVeldalia and passwordVeldalia, since
     * all three share the type.
     */
    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "displayName")

    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "email")

    /**
     * This adapter handles the primitive int, so a JSON null makes the id and veldaliaId branches
     * throw unexpectedNull.
     */
    private val intAdapter: JsonAdapter<Int> =
        moshi.adapter(Int::class.javaPrimitiveType!!, emptySet(), "id")

    /**
     * Boxed Boolean type, so a JSON null yields null here rather than an error.
     */
    private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
        moshi.adapter(Boolean::class.javaObjectType, emptySet(), "latestTermsApproved")

    private val nullableMediaObjectAdapter: JsonAdapter<MediaObject?> =
        moshi.adapter(MediaObject::class.java, emptySet(), "photo")

    private val userRoleAdapter: JsonAdapter<UserRole> =
        moshi.adapter(UserRole::class.java, emptySet(), "role")

    private val nullableUserSectorAdapter: JsonAdapter<UserSector?> =
        moshi.adapter(UserSector::class.java, emptySet(), "sector")

    override fun fromJson(reader: JsonReader): LoginUserResponse {
        // Bits cleared here mark properties with a default value that were present in the JSON
        var mask = -1
        // Required values start as null so an unseen key can be told apart from one that was read;
        // that check waits until after endObject.
        var id: Int? = null
        var veldaliaId: Int? = null
        var angelRelationships: List<DaltaVo>? = null
        var displayName: String? = null
        var email: String? = null
        var latestTermsApproved: Boolean? = null
        var photo: MediaObject? = null
        var role: UserRole? = null
        var sector: UserSector? = null
        var loginVeldalia: String? = null
        var passwordVeldalia: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // A key repeated in the JSON is read again and its later value wins; clearing the same
            // mask bit twice changes nothing.
            when (reader.selectName(this.options)) {
                -1 -> {
                    // Unknown keys are consumed with no effect so the reader moves on to the next
                    // name.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    angelRelationships = this.nullableListOfDaltaVoAdapter.fromJson(reader)
                    mask = mask and 1.inv()
                }
                1 -> {
                    displayName = this.nullableStringAdapter.fromJson(reader)
                    mask = mask and 2.inv()
                }
                2 -> {
                    // A present-but-null email fails here with unexpectedNull; an absent one is
                    // caught later by missingProperty.
                    email = this.stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "email",
                        "email",
                        reader
                    )
                }
                3 -> {
                    id = this.intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
                }
                4 -> {
                    // No mask bit is cleared: latestTermsApproved has no default, so an absent key
                    // is simply passed on as null.
                    latestTermsApproved = this.nullableBooleanAdapter.fromJson(reader)
                }
                5 -> {
                    photo = this.nullableMediaObjectAdapter.fromJson(reader)
                    mask = mask and 0x20.inv()
                }
                6 -> {
                    role = this.userRoleAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "role",
                        "role",
                        reader
                    )
                }
                7 -> {
                    sector = this.nullableUserSectorAdapter.fromJson(reader)
                    mask = mask and 0x80.inv()
                }
                8 -> {
                    loginVeldalia = this.nullableStringAdapter.fromJson(reader)
                    mask = mask and 0x100.inv()
                }
                9 -> {
                    passwordVeldalia = this.nullableStringAdapter.fromJson(reader)
                    mask = mask and 0x200.inv()
                }
                10 -> {
                    veldaliaId = this.intAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "veldaliaId",
                        "veldaliaId",
                        reader
                    )
                }
            }
        }
        reader.endObject()

        val returnValue: LoginUserResponse
        // Every property with a default value was read, so the primary constructor is enough
        if (mask == -932) {
            returnValue = LoginUserResponse(
                angelRelationships,
                displayName,
                email ?: throw Util.missingProperty("email", "email", reader),
                id ?: throw Util.missingProperty("id", "id", reader),
                latestTermsApproved,
                photo,
                role ?: throw Util.missingProperty("role", "role", reader),
                sector,
                loginVeldalia,
                passwordVeldalia,
                veldaliaId ?: throw Util.missingProperty("veldaliaId", "veldaliaId", reader)
            )
        } else {
            // Parameter types mirror Kotlin's synthetic constructor for a class with defaults: the
            // eleven properties, then an int mask and the default-constructor marker;
            // getDeclaredConstructor throws if these drift from the data class.
            val localConstructor = this.constructorCache ?: LoginUserResponse::class.java.getDeclaredConstructor(
                List::class.java,
                String::class.java,
                String::class.java,
                Int::class.javaPrimitiveType,
                Boolean::class.javaObjectType,
                MediaObject::class.java,
                UserRole::class.java,
                UserSector::class.java,
                String::class.java,
                String::class.java,
                Int::class.javaPrimitiveType,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also { this.constructorCache = it }
            // The mask is passed as is; each set bit of a defaulted parameter makes the
            // constructor use its default (null) instead of the argument. Required values are
            // still null-checked first, so a missing email or id fails on this path too.
            returnValue = localConstructor.newInstance(
                angelRelationships,
                displayName,
                email ?: throw Util.missingProperty("email", "email", reader),
                id ?: throw Util.missingProperty("id", "id", reader),
                latestTermsApproved,
                photo,
                role ?: throw Util.missingProperty("role", "role", reader),
                sector,
                loginVeldalia,
                passwordVeldalia,
                veldaliaId ?: throw Util.missingProperty("veldaliaId", "veldaliaId", reader),
                mask,
                null
            )
        }
        return returnValue
    }

    override fun toJson(writer: JsonWriter, value_: LoginUserResponse?) {
        // Callers that need to write null must wrap this adapter with nullSafe(), which handles
        // null before reaching here.
        if(value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        // Every key name is written, but whether a null value keeps its key depends on the
        // writer's serializeNulls setting.
        writer.beginObject()
        writer.name("angelRelationships")
        this.nullableListOfDaltaVoAdapter.toJson(writer, value_.angelRelationships)
        writer.name("displayName")
        this.nullableStringAdapter.toJson(writer, value_.displayName)
        writer.name("email")
        this.stringAdapter.toJson(writer, value_.email)
        writer.name("id")
        this.intAdapter.toJson(writer, value_.id)
        writer.name("latestTermsApproved")
        this.nullableBooleanAdapter.toJson(writer, value_.latestTermsApproved)
        writer.name("photo")
        this.nullableMediaObjectAdapter.toJson(writer, value_.photo)
        writer.name("role")
        this.userRoleAdapter.toJson(writer, value_.role)
        writer.name("sector")
        this.nullableUserSectorAdapter.toJson(writer, value_.sector)
        writer.name("loginVeldalia")
        this.nullableStringAdapter.toJson(writer, value_.loginVeldalia)
        writer.name("passwordVeldalia")
        this.nullableStringAdapter.toJson(writer, value_.passwordVeldalia)
        writer.name("veldaliaId")
        this.intAdapter.toJson(writer, value_.veldaliaId)
        writer.endObject()
    }

    override fun toString(): String {
        // Capacity 39 is exactly the result's length: 21 characters of the prefix, 17 of the class
        // name and the closing parenthesis.
        var orig = StringBuilder(39)
        return orig.append("GeneratedJsonAdapter(").append("LoginUserResponse").append(')').toString()
    }
}
