/*
 * Converts a DaltaVo, which holds an Angel, an int id, a ProtectedUser and an
 * AngelRelationshipStatus, to and from a JSON object through Moshi. fromJson reads keys in any
 * order into locals and builds the object only after the whole object is consumed. toJson writes
 * the four keys in a fixed order. Each value goes through an adapter fetched once from the given
 * Moshi when this adapter is built.
 */
package fr.sytabex.appelles.core.model.users

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import app.model.AngelRelationshipStatus

class DaltaVoJsonAdapter(moshi: Moshi) : JsonAdapter<DaltaVo>() {
    /**
     * The order of these names matters: selectName returns the position of the matched key, which
     * fromJson's when branches use as 0 to 3, and -1 for any other key.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("angel", "id",
            "protectedUser", "status")

    private val nullableAngelAdapter: JsonAdapter<Angel> = moshi.adapter<Angel>(Angel::class.java,
            emptySet(), "angel")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter<Int>(Int::class.javaPrimitiveType,
            emptySet(), "id")

    private val nullableProtectedUserAdapter: JsonAdapter<ProtectedUser> =
            moshi.adapter<ProtectedUser>(ProtectedUser::class.java, emptySet(), "protectedUser")

    private val daltaVoStatusAdapter: JsonAdapter<AngelRelationshipStatus> =
            moshi.adapter<AngelRelationshipStatus>(AngelRelationshipStatus::class.java, emptySet(),
            "status")

    override fun toString(): String = buildString(39) {
        append("GeneratedJsonAdapter(").append("DaltaVo").append(')')
    }

    override fun fromJson(reader: JsonReader): DaltaVo {
        reader.beginObject()
        var angel: Angel? = null
        var id: Int? = null
        var protectedUser: ProtectedUser? = null
        var status: AngelRelationshipStatus? = null
        // A key that appears twice keeps its last value, since each branch only reassigns. An
        // explicit JSON null for any of the four keys throws unexpectedNull at once, even through
        // the adapters named nullable.
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> angel = nullableAngelAdapter.fromJson(reader) ?: throw Util.unexpectedNull("angel",
                        "angel", reader)
                1 -> id = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id",
                        "id", reader)
                2 -> protectedUser = nullableProtectedUserAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("protectedUser", "protectedUser", reader)
                3 -> status = daltaVoStatusAdapter.fromJson(reader) ?: throw Util.unexpectedNull("status",
                        "status", reader)
                -1 -> {
                    // An unknown key is consumed together with its whole value, nested objects
                    // included, so the reader stays aligned for the next key.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Absence is checked only after endObject: a key never seen leaves its local null and
        // throws missingProperty naming that key.
        return DaltaVo(
                angel = angel ?: throw Util.missingProperty("angel", "angel", reader),
                id = id ?: throw Util.missingProperty("id", "id", reader),
                protectedUser = protectedUser ?: throw Util.missingProperty("protectedUser", "protectedUser",
                        reader),
                status = status ?: throw Util.missingProperty("status", "status", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: DaltaVo?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("angel")
        nullableAngelAdapter.toJson(writer, value_.angel)
        writer.name("id")
        intAdapter.toJson(writer, value_.id)
        writer.name("protectedUser")
        nullableProtectedUserAdapter.toJson(writer, value_.protectedUser)
        writer.name("status")
        daltaVoStatusAdapter.toJson(writer, value_.status)
        writer.endObject()
    }
}
