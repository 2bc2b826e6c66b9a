/*
 * Converts a login JSON object to LoginRequest and back. The object has required "email" and
 * "password" strings and a nested "device" object. The two strings share one String adapter, while
 * the device object is handed to whatever adapter Moshi supplies for DeviceRequest, so that
 * adapter's rules apply inside it. Each key is checked for null as it is read and for absence
 * after the object closes.
 */
package fr.sytabex.appelles.core.network.request

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * Moshi adapter for [LoginRequest].
 */
internal class LoginRequestJsonAdapter(moshi: Moshi) : JsonAdapter<LoginRequest>() {
    private val options: JsonReader.Options = JsonReader.Options.of("email", "password", "device")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "email")
    private val deviceRequestAdapter: JsonAdapter<DeviceRequest> =
        moshi.adapter(DeviceRequest::class.java, emptySet(), "device")

    override fun fromJson(reader: JsonReader): LoginRequest {
        reader.beginObject()

        var email: String? = null
        var password: String? = null
        var device: DeviceRequest? = null

        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> email = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("email", "email", reader)
                1 -> password = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("password", "password", reader)
                // A "device" value of null throws here, while any object value is passed on to the
                // device adapter to decide.
                2 -> device = deviceRequestAdapter.fromJson(reader) ?: throw Util.unexpectedNull("device", "device", reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }

        reader.endObject()
        // The missing-property checks run in parameter order, so when several keys are absent the
        // error names email before password and device.
        return LoginRequest(
            email = email ?: throw Util.missingProperty("email", "email", reader),
            password = password ?: throw Util.missingProperty("password", "password", reader),
            device = device ?: throw Util.missingProperty("device", "device", reader),
        )
    }

    override fun toJson(writer: JsonWriter, value: LoginRequest?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        // Keys are written in a fixed order: email, then password, then the nested device object.
        writer.beginObject()
        writer.name("email")
        stringAdapter.toJson(writer, value.email)
        writer.name("password")
        stringAdapter.toJson(writer, value.password)
        writer.name("device")
        deviceRequestAdapter.toJson(writer, value.device)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(LoginRequest)"
}
