/*
 * Reads and writes UserSector as a JSON object holding an optional id. fromJson tracks in a
 * one-bit mask whether id appeared. If it did, the constructor is called directly; otherwise a
 * cached reflective constructor applies the default.
 */
package fr.sytabex.appelles.core.model.users

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * Adapter reading and writing UserSector as JSON.
 */
class UserSectorJsonAdapter(moshi: Moshi) : JsonAdapter<UserSector>() {
    private val options: JsonReader.Options = JsonReader.Options.of("id")

    /**
     * Uses the boxed Integer type, so a JSON null id is accepted and stored as null.
     */
    private val idAdapter: JsonAdapter<Int?> = moshi.adapter(
        Int::class.javaObjectType, emptySet(), "id")

    @Volatile
    private var constructorCache: Constructor<UserSector>? = null

    override fun fromJson(reader: JsonReader): UserSector {
        reader.beginObject()
        var id: Int? = null
        var mask = -1

        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    id = idAdapter.fromJson(reader)
                    // Assigning the constant instead of and-ing gives the same result because id
                    // is the only tracked bit; a present id, even JSON null, yields -2.
                    mask = 0xFFFFFFFE.toInt()
                }
            }
        }
        reader.endObject()
        return if (mask == -2) {
            UserSector(id)
        } else {
            val localConstructor: Constructor<UserSector>? = this.constructorCache
            // Synthetic constructor taking the defaults bit mask and the default-constructor marker
            val constructor: Constructor<UserSector> = if (localConstructor == null) {
                val newConstructor =
                    UserSector::class.java.getDeclaredConstructor(
                        Int::class.javaObjectType,
                        Int::class.javaPrimitiveType!!, Util.DEFAULT_CONSTRUCTOR_MARKER)
                this.constructorCache = newConstructor
                newConstructor
            } else {
                localConstructor
            }

            // Reached only when id was absent: bit 0 still set makes the constructor use id's
            // default, and the trailing null fills the marker slot.
            constructor.newInstance(id, mask, null)
        }
    }

    override fun toJson(writer: JsonWriter, value: UserSector?) {
        value ?: throw NullPointerException(
            "value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("id")
        idAdapter.toJson(writer, value.id)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(UserSector)"
}
