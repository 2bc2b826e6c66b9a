/*
 * Converts RefreshTokenResponse to and from a JSON object keyed refresh_token and token, using one
 * String adapter for both. fromJson reads values into nullable locals, skips unknown keys, then
 * checks presence after the object ends. Neither property has a default, so the primary
 * constructor is called directly with no mask or reflection.
 */
package fr.sytabex.appelles.core.network.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class RefreshTokenResponseJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<RefreshTokenResponse>() {
    /**
     * Position 0 is refresh_token and 1 is token, matching the when branches in fromJson.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("refresh_token", "token")

    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "refreshToken")

    override fun fromJson(reader: JsonReader): RefreshTokenResponse {
        var refreshToken: String? = null
        var token: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                0 -> {
                    // The error gets both the Kotlin name and the JSON key, which differ for this
                    // property.
                    refreshToken =
                        this.stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "refreshToken",
                            "refresh_token",
                            reader,
                        )
                }

                1 -> {
                    token =
                        this.stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "token",
                            "token",
                            reader,
                        )
                }

                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }

        reader.endObject()
        // refreshToken is checked first, so when both keys are absent the error names
        // refresh_token.
        if (refreshToken == null) {
            throw Util.missingProperty("refreshToken", "refresh_token", reader)
        } else if (token == null) {
            throw Util.missingProperty("token", "token", reader)
        } else {
            // The null checks above smart-cast both locals to String for the constructor.
            return RefreshTokenResponse(refreshToken, token)
        }
    }

    override fun toJson(
        writer: JsonWriter,
        value_: RefreshTokenResponse?,
    ) {
        // Null is rejected here; wrap with nullSafe() to write a null value.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        } else {
            writer.beginObject()
            writer.name("refresh_token")
            this.stringAdapter.toJson(writer, value_.refreshToken)
            writer.name("token")
            this.stringAdapter.toJson(writer, value_.token)
            writer.endObject()
        }
    }

    override fun toString(): String {
        // Produces GeneratedJsonAdapter(RefreshTokenResponse).
        val sb = StringBuilder("GeneratedJsonAdapter(")
        return sb.append("RefreshTokenResponse").append(')').toString()
    }
}
