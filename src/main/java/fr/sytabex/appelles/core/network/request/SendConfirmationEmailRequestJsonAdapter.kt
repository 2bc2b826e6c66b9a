/*
 * Converts SendConfirmationEmailRequest to and from a JSON object with a required "locale" string
 * and a required "skipIfAlreadySent" boolean. fromJson collects both into nullable locals so that
 * an absent key can be told apart from false, then builds the request after endObject. toJson
 * writes both keys in the same order.
 */
package fr.sytabex.appelles.core.network.request

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * Moshi adapter for [SendConfirmationEmailRequest].
 */
internal class SendConfirmationEmailRequestJsonAdapter(moshi: Moshi) : JsonAdapter<SendConfirmationEmailRequest>() {
    private val options: JsonReader.Options = JsonReader.Options.of("locale", "skipIfAlreadySent")
    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "locale")
    /**
     * This adapter is requested for the primitive boolean type, yet fromJson still checks its
     * result for null, which turns a JSON null into an unexpectedNull error.
     */
    private val booleanAdapter: JsonAdapter<Boolean> =
        moshi.adapter(Boolean::class.javaPrimitiveType, emptySet(), "skipIfAlreadySent")

    override fun fromJson(reader: JsonReader): SendConfirmationEmailRequest {
        reader.beginObject()

        var locale: String? = null
        // The flag is boxed and stays null until it is read. {"locale":"fr"} leaves it null, so
        // missingProperty fires for skipIfAlreadySent, whereas
        // {"locale":"fr","skipIfAlreadySent":false} succeeds with false.
        var skipIfAlreadySent: Boolean? = null

        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> locale = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("locale", "locale", reader)
                1 -> skipIfAlreadySent = booleanAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("skipIfAlreadySent", "skipIfAlreadySent", reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }

        reader.endObject()
        return SendConfirmationEmailRequest(
            locale = locale ?: throw Util.missingProperty("locale", "locale", reader),
            skipIfAlreadySent = skipIfAlreadySent
                ?: throw Util.missingProperty("skipIfAlreadySent", "skipIfAlreadySent", reader),
        )
    }

    override fun toJson(writer: JsonWriter, value: SendConfirmationEmailRequest?) {
        // A null request throws instead of producing JSON null; wrap the adapter with nullSafe()
        // to get that.
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("locale")
        stringAdapter.toJson(writer, value.locale)
        writer.name("skipIfAlreadySent")
        booleanAdapter.toJson(writer, value.skipIfAlreadySent)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(SendConfirmationEmailRequest)"
}
