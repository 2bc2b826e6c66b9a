/*
 * Turns a Firebase messaging client event extension into bytes with the protobuf encoder, as a
 * datatransport Transformer. The companion adds two static string-building helpers that do not
 * touch the serializer.
 */
package app.serialization

import com.google.android.datatransport.Transformer
import com.google.firebase.messaging.ProtoEncoderDoNotUse
import com.google.firebase.messaging.reporting.MessagingClientEventExtension
import com.veldalia.gtwinterface.attrs.AttrWString
import com.veldalia.utils.VeldaLiaLog
import java.io.ByteArrayOutputStream
import java.io.IOException
import kotlin.jvm.internal.ClassReference

class ByteArraySerializer : Transformer<MessagingClientEventExtension, ByteArray> {
    override fun apply(message: MessagingClientEventExtension): ByteArray {
        val stream = ByteArrayOutputStream()
        try {
            // On an IOException the catch below is empty, so apply returns whatever bytes were
            // written before the error.
            ProtoEncoderDoNotUse.encode(message, stream)
        } catch (e: IOException) { }

        return stream.toByteArray()
    }

    companion object {
        @JvmStatic
        fun appendAttr(tag: AttrWString, msgBuilder: StringBuilder, msg: String): StringBuilder {
            msgBuilder.append(tag.string())
            VeldaLiaLog.v(msgBuilder.toString())
            // The caller's builder, now holding the tag, is dropped; the returned builder starts
            // fresh from msg.
            return StringBuilder(msg)
        }

        @JvmStatic
        fun renderClassName(klass: ClassReference.Companion, type: Class<*>, builder: StringBuilder): String {
            val className = klass.getClassQualifiedName(type)
            builder.append(className)
            // Returns the builder's whole contents, including any text it held before.
            return builder.toString()
        }
    }
}
