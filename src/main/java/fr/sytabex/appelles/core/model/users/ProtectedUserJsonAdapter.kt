/*
 * Converts ProtectedUser to and from JSON through Moshi and tracks which defaulted fields were
 * present, so absent ones take the data class defaults. fromJson gathers keys into locals and an
 * int bitmask. If every defaulted field was read, it calls the primary constructor; otherwise it
 * calls the Kotlin defaults constructor, found by reflection and kept in constructorRef for later
 * calls. toJson writes the five names in a fixed order.
 */
package fr.sytabex.appelles.core.model.users

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import fr.sytabex.appelles.core.model.resources.MediaObject
import java.lang.reflect.Constructor

/**
 * displayName, email and photo have defaults and may be absent. id and veldaliaId have none, so
 * missing either one fails.
 */
class ProtectedUserJsonAdapter(moshi: Moshi) : JsonAdapter<ProtectedUser>() {
    /**
     * Volatile so a constructor stored by one thread is seen by the others. Two threads racing on
     * the first lookup may both look it up and both store it.
     */
    @Volatile
    private var constructorRef: Constructor<ProtectedUser>? =
        null

    private val options: JsonReader.Options =
        JsonReader.Options.of("displayName", "email", "id", "photo", "veldaliaId")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
            emptySet(), "displayName")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter<Int>(Int::class.javaPrimitiveType,
            emptySet(), "id")

    private val nullableMediaObjectAdapter: JsonAdapter<MediaObject?> =
            moshi.adapter<MediaObject?>(MediaObject::class.java, emptySet(), "photo")

    override fun toString(): String = buildString(35) {
        append("GeneratedJsonAdapter(").append("ProtectedUser").append(')')
    }

    override fun fromJson(reader: JsonReader): ProtectedUser {
        reader.beginObject()
        var displayName: String? = null
        var email: String? = null
        var id: Int? = null
        var photo: MediaObject? = null
        var veldaliaId: Int? = null
        // Starts as -1, with all 32 bits set. Reading displayName, email or photo clears bit 0, 1
        // or 3, so any bit still set marks a parameter that must take its default. id and
        // veldaliaId clear no bit because they have no default.
        var mask0 = -1
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    displayName = stringAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("displayName", "displayName", reader)
                    mask0 = mask0 and 0x1.inv()
                }

                1 -> {
                    email = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("email", "email", reader)
                    mask0 = mask0 and 0x2.inv()
                }

                2 -> id = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
                3 -> {
                    // An explicit JSON null for photo is accepted and still clears its bit, so a
                    // null photo counts as present.
                    photo = nullableMediaObjectAdapter.fromJson(reader)
                    mask0 = mask0 and 0x8.inv()
                }

                4 -> veldaliaId = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("veldaliaId",
                    "veldaliaId", reader)

                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // 0xfffffff4 is -1 with bits 0, 1 and 3 cleared, so all three defaulted keys were read.
        // The casts to String cannot fail then, because those branches reject null.
        if (mask0 == 0xfffffff4.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            return ProtectedUser(
                    displayName = displayName as String,
                    email = email as String,
                    id = id ?: throw Util.missingProperty("id", "id", reader),
                    photo = photo,
                    veldaliaId = veldaliaId ?: throw Util.missingProperty("veldaliaId", "veldaliaId", reader)
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor
            @Suppress("UNCHECKED_CAST")
            val localConstructor: Constructor<ProtectedUser> = this.constructorRef ?:
                ProtectedUser::class.java.getDeclaredConstructor(String::class.java,
                        String::class.java, Int::class.javaPrimitiveType!!, MediaObject::class.java,
                        Integer.TYPE, Integer.TYPE, Util.DEFAULT_CONSTRUCTOR_MARKER)
                .also { this.constructorRef = it }
            // Example: JSON with only id and veldaliaId leaves mask0 at -1, so displayName and
            // email get empty strings and photo gets null. If displayName is also present, mask0
            // is 0xfffffffe and only email and photo take defaults. A missing id or veldaliaId
            // still throws before the call. The final null fills the marker parameter.
            return localConstructor.newInstance(
                    displayName,
                    email,
                    id ?: throw Util.missingProperty("id", "id", reader),
                    photo,
                    veldaliaId ?: throw Util.missingProperty("veldaliaId", "veldaliaId", reader),
                    mask0,
                    null
                )
        }
    }

    override fun toJson(writer: JsonWriter, value_: ProtectedUser?) {
        // Null is refused rather than written as JSON null; callers needing that must wrap this
        // adapter with nullSafe.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("displayName")
        stringAdapter.toJson(writer, value_.displayName)
        writer.name("email")
        stringAdapter.toJson(writer, value_.email)
        writer.name("id")
        intAdapter.toJson(writer, value_.id)
        writer.name("photo")
        nullableMediaObjectAdapter.toJson(writer, value_.photo)
        writer.name("veldaliaId")
        intAdapter.toJson(writer, value_.veldaliaId)
        writer.endObject()
    }
}
