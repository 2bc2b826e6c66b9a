/*
 * Reads and writes UserModificationRequest as a JSON object by property name. fromJson records
 * each value in a local and clears one mask bit per defaultable property it meets; id has no bit
 * and must appear with a non-null value. When all five defaultable properties are present, the
 * primary constructor is called. Otherwise a cached, reflectively found constructor taking the
 * mask fills the missing ones with their null defaults. toJson writes all six names in declaration
 * order.
 */
package fr.sytabex.appelles.core.model.users

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * Adapter reading and writing UserModificationRequest as JSON.
 */
class UserModificationRequestJsonAdapter(moshi: Moshi) : JsonAdapter<UserModificationRequest>() {
    private val options: JsonReader.Options = JsonReader.Options.of(
        "displayName",
        "id",
        "language",
        "oldPassword",
        "password",
        "sector"
    )

    /**
     * One nullable String adapter serves displayName, language, oldPassword and password alike.
     */
    private val stringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "displayName")

    private val idAdapter: JsonAdapter<Int> =
        moshi.adapter(Int::class.javaPrimitiveType!!, emptySet(), "id")

    private val sectorAdapter: JsonAdapter<UserSector?> =
        moshi.adapter(UserSector::class.java, emptySet(), "sector")

    @Volatile
    private var constructorCache: Constructor<UserModificationRequest>? = null

    override fun fromJson(reader: JsonReader): UserModificationRequest {
        reader.beginObject()
        var displayName: String? = null
        var id: Int? = null
        var language: String? = null
        var oldPassword: String? = null
        var password: String? = null
        var sector: UserSector? = null
        // Bits are displayName 0, language 2, oldPassword 3, password 4 and sector 5; bit 1 stays
        // set because id's presence is checked through its local instead.
        var mask = -1

        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown names and their values are skipped, so extra JSON properties do not
                    // cause a failure.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    displayName = stringAdapter.fromJson(reader)
                    mask = mask and 0xFFFFFFFE.toInt()
                }
                1 -> {
                    id = idAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull(
                            "id",
                            "id",
                            reader
                        )
                }
                2 -> {
                    language = stringAdapter.fromJson(reader)
                    mask = mask and 0xFFFFFFFB.toInt()
                }
                3 -> {
                    oldPassword = stringAdapter.fromJson(reader)
                    mask = mask and 0xFFFFFFF7.toInt()
                }
                4 -> {
                    password = stringAdapter.fromJson(reader)
                    mask = mask and 0xFFFFFFEF.toInt()
                }
                5 -> {
                    sector = sectorAdapter.fromJson(reader)
                    mask = mask and 0xFFFFFFDF.toInt()
                }
            }
        }
        reader.endObject()
        // -62 is -1 with bits 0, 2, 3, 4 and 5 cleared (1+4+8+16+32 = 61). For example,
        // {"id":7,"password":"x"} clears only bit 4, leaving -17, so the else branch runs and
        // displayName, language, oldPassword and sector take their null defaults.
        return if (mask == -62) {
            if (id == null) {
                throw Util.missingProperty("id", "id", reader)
            } else {
                UserModificationRequest(displayName, id, language, oldPassword, password, sector)
            }
        } else {
            // Read the volatile cache once into a local so the check and the use agree.
            val localConstructor: Constructor<UserModificationRequest>? = this.constructorCache
            // Synthetic constructor taking the defaults bit mask and the default-constructor marker
            val constructor: Constructor<UserModificationRequest> = if (localConstructor == null) {
                val stringType = String::class.java
                val intType = Int::class.javaPrimitiveType!!
                val newConstructor =
                    UserModificationRequest::class.java.getDeclaredConstructor(
                        stringType, intType, stringType, stringType, stringType, UserSector::class.java,
                        intType, Util.DEFAULT_CONSTRUCTOR_MARKER)
                this.constructorCache = newConstructor
                newConstructor
            } else {
                localConstructor
            }

            // id is unwrapped before the call, throwing missingProperty if it never appeared; mask
            // tells the constructor which parameters to default, and the final null fills the
            // marker slot.
            constructor.newInstance(displayName, (id ?: throw Util.missingProperty("id", "id", reader)), language,
                oldPassword, password, sector, mask, null)
        }
    }

    override fun toJson(writer: JsonWriter, value: UserModificationRequest?) {
        value ?: throw NullPointerException(
            "value_ was null! Wrap in .nullSafe() to write nullable values.")
        // Null strings or sector are handed to their adapters as null; whether they are emitted
        // depends on the writer's serializeNulls setting.
        writer.beginObject()
        writer.name("displayName")
        stringAdapter.toJson(writer, value.displayName)
        writer.name("id")
        idAdapter.toJson(writer, value.id)
        writer.name("language")
        stringAdapter.toJson(writer, value.language)
        writer.name("oldPassword")
        stringAdapter.toJson(writer, value.oldPassword)
        writer.name("password")
        stringAdapter.toJson(writer, value.password)
        writer.name("sector")
        sectorAdapter.toJson(writer, value.sector)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(UserModificationRequest)"
}
