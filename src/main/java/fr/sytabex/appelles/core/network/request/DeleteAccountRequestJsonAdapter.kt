/*
 * Maps a JSON object holding one required "locale" string to DeleteAccountRequest and back.
 * Reading walks every key, keeps only "locale" and checks for its absence only after endObject, so
 * an object like {"x":1,"locale":"fr"} still succeeds. Writing always emits exactly that one key.
 */
package fr.sytabex.appelles.core.network.request

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * Moshi adapter for [DeleteAccountRequest].
 */
internal class DeleteAccountRequestJsonAdapter(moshi: Moshi) : JsonAdapter<DeleteAccountRequest>() {
    private val options: JsonReader.Options = JsonReader.Options.of("locale")
    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "locale")

    override fun fromJson(reader: JsonReader): DeleteAccountRequest {
        reader.beginObject()

        var locale: String? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // selectName returns 0 only for "locale". The value must be a non-null string,
                // otherwise unexpectedNull reports both the property name and the JSON name.
                0 -> locale = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("locale", "locale", reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }

        reader.endObject()
        return DeleteAccountRequest(
            locale = locale ?: throw Util.missingProperty("locale", "locale", reader),
        )
    }

    override fun toJson(writer: JsonWriter, value: DeleteAccountRequest?) {
        if (value == null) {
            // A null request is rejected rather than written as JSON null; callers who need null
            // output must wrap the adapter with nullSafe().
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("locale")
        stringAdapter.toJson(writer, value.locale)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(DeleteAccountRequest)"
}
