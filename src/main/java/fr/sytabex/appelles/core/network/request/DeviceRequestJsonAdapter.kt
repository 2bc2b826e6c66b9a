/*
 * Reads and writes DeviceRequest, whose token and os fields are both optional. fromJson records
 * which keys it saw in a bit mask. When both keys appear it calls the normal constructor.
 * Otherwise it passes the values and the mask to the default-arguments constructor, which is
 * looked up by reflection and then kept in constructorRef.
 */
package fr.sytabex.appelles.core.network.request

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * Moshi adapter for [DeviceRequest].
 *
 * Missing fields fall back to the constructor defaults through the synthetic
 * default-arguments constructor.
 */
internal class DeviceRequestJsonAdapter(moshi: Moshi) : JsonAdapter<DeviceRequest>() {
    private val options: JsonReader.Options = JsonReader.Options.of("token", "os")
    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "token")

    @Volatile
    private var constructorRef: Constructor<DeviceRequest>? = null

    override fun fromJson(reader: JsonReader): DeviceRequest {
        reader.beginObject()

        var token: String? = null
        var os: String? = null
        // The mask starts with every bit set. Bit 0 stands for token and bit 1 for os, and a bit
        // still set tells the default-arguments constructor to use that parameter's default.
        var mask = -1

        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    token = stringAdapter.fromJson(reader)
                    // An explicit JSON null is kept and still clears the bit, so it counts as
                    // present.
                    mask = mask and 0xFFFFFFFE.toInt()
                }
                1 -> {
                    os = stringAdapter.fromJson(reader)
                    mask = mask and 0xFFFFFFFD.toInt()
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }

        reader.endObject()

        // Clearing bits 0 and 1 from -1 gives -4, as with {"token":"a","os":"b"}. If only token is
        // present the mask is -2, and the reflective path runs instead.
        if (mask == -4) {
            return DeviceRequest(token = token, os = os)
        }

        // @Volatile makes a constructor stored by one thread visible to the others, so the
        // reflective lookup normally happens only once.
        val ctor = constructorRef ?: DeviceRequest::class.java
            .getDeclaredConstructor(String::class.java, String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
            .also { constructorRef = it }

        return ctor.newInstance(token, os, mask, null)
    }

    override fun toJson(writer: JsonWriter, value: DeviceRequest?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("token")
        stringAdapter.toJson(writer, value.token)
        writer.name("os")
        stringAdapter.toJson(writer, value.os)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(DeviceRequest)"
}
