/*
 * Converts between NewPasswordRequest and a JSON object with required "email" and "locale"
 * strings. One String adapter serves both fields. fromJson fills nullable locals key by key and
 * skips anything unknown, then builds the request only after endObject has closed the object.
 */
package fr.sytabex.appelles.core.network.request

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * Moshi adapter for [NewPasswordRequest].
 */
internal class NewPasswordRequestJsonAdapter(moshi: Moshi) : JsonAdapter<NewPasswordRequest>() {
    private val options: JsonReader.Options = JsonReader.Options.of("email", "locale")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "email")

    override fun fromJson(reader: JsonReader): NewPasswordRequest {
        reader.beginObject()

        var email: String? = null
        var locale: String? = null

        while (reader.hasNext()) {
            // Index 0 is "email" and index 1 is "locale", matching the order given to options.
            // Reordering that list means swapping these branches too.
            when (reader.selectName(options)) {
                0 -> email = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("email", "email", reader)
                1 -> locale = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("locale", "locale", reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }

        reader.endObject()
        return NewPasswordRequest(
            email = email ?: throw Util.missingProperty("email", "email", reader),
            locale = locale ?: throw Util.missingProperty("locale", "locale", reader),
        )
    }

    override fun toJson(writer: JsonWriter, value: NewPasswordRequest?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        // The output always has both keys, with email first.
        writer.beginObject()
        writer.name("email")
        stringAdapter.toJson(writer, value.email)
        writer.name("locale")
        stringAdapter.toJson(writer, value.locale)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(NewPasswordRequest)"
}
