/*
 * Converts AccountCreationRequest to and from JSON with Moshi through one shared String delegate.
 * No property has a default, so fromJson needs no mask or reflection: it collects values into
 * nullable locals and calls the constructor directly. toJson writes email, language and password
 * in that order.
 */
package fr.sytabex.appelles.core.network.request

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class AccountCreationRequestJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<AccountCreationRequest>() {
  private val options: JsonReader.Options = JsonReader.Options.of("email", "language", "password")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
      emptySet(), "email")

  override fun toString(): String = buildString(44) {
      append("GeneratedJsonAdapter").append('(').append("AccountCreationRequest").append(')') }

  override fun fromJson(reader: JsonReader): AccountCreationRequest {
    var email: String? = null
    var language: String? = null
    var password: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // A key outside the three options gives -1 and is skipped along with its value. A repeated
      // key keeps its last value.
      when (reader.selectName(options)) {
        // An explicit JSON null for any field throws at once through unexpectedNull, without
        // waiting for the missing-property check.
        0 -> {
          // email
          email = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("email", "email",
              reader)
        }

        1 -> {
          // language
          language = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("language",
              "language", reader)
        }

        2 -> {
          // password
          password = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("password",
              "password", reader)
        }

        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A key absent from the object leaves its local null, which throws through missingProperty
    // here. The first absent one, in email, language, password order, is the one reported.
    return AccountCreationRequest(
        email = email ?: throw Util.missingProperty("email", "email", reader),
        language = language ?: throw Util.missingProperty("language", "language", reader),
        password = password ?: throw Util.missingProperty("password", "password", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: AccountCreationRequest?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("email")
    stringAdapter.toJson(writer, value_.email)
    writer.name("language")
    stringAdapter.toJson(writer, value_.language)
    writer.name("password")
    stringAdapter.toJson(writer, value_.password)
    writer.endObject()
  }
}
