/*
 * Checks the gateway protocol's framing by running messages through GatewayClientEnvelope with no
 * network. Request classes found by scanning the compiled messages package are encoded with send
 * and checked against their 22-byte header. Reply classes are decoded from headers and payloads
 * built by frame. Further tests cover a frame split across reads, refused headers, UTF-8 string
 * lengths, an SOS image frame and an SOS report's round trip. setUp gives the envelope code an app
 * context and a package version name before any test encodes.
 */
package com.veldalia.gtwinterface

import android.app.Application
import com.veldalia.gtwinterface.GatewayClientException.GatewayClientExceptionError
import com.veldalia.gtwinterface.attrs.AttrImageFrame
import com.veldalia.gtwinterface.attrs.AttrLocation
import com.veldalia.gtwinterface.attrs.AttrObjectId
import com.veldalia.gtwinterface.attrs.AttrSOSFrame
import com.veldalia.gtwinterface.attrs.AttrSOSReport
import com.veldalia.gtwinterface.attrs.AttrString
import com.veldalia.gtwinterface.attrs.AttrTrackingTriggerModeEnabled
import com.veldalia.gtwinterface.messages.AbsMsgDown
import com.veldalia.gtwinterface.messages.AbsMsgUp
import com.veldalia.gtwinterface.messages.connection.MsgChangePasswordResp2
import com.veldalia.gtwinterface.messages.event.MsgEventMediaUploadDataReq
import com.veldalia.gtwinterface.messages.miscellaneous.MsgClientLogReq
import com.veldalia.gtwinterface.messages.sos.MsgSOSFrameReq
import com.veldalia.gtwinterface.messages.tracking.MsgTrackingReq2
import com.veldalia.utils.VeldaLiaAppContext
import java.io.File
import java.lang.reflect.Modifier
import java.nio.ByteBuffer
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Framing and decoding of every message family through GatewayClientEnvelope, as the manager uses it. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class GatewayClientEnvelopeTest {

    @Before
    fun setUp() {
        val app = RuntimeEnvironment.getApplication()
        VeldaLiaAppContext.setContext(app)
        // a built app has a version name (the client-log requests send it); this manifest has none
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).versionName = "1.0"
    }

    /** Encodes as GatewayClientManager.SendAsyncTask does: a buffer of exactly envelope.length(). */
    private fun send(message: GatewayClientMessage): ByteBuffer {
        // The buffer holds exactly envelope.length(): a message writing more than it announces
        // overflows it, and one writing less leaves remaining short, which the tests catch.
        val envelope = GatewayClientEnvelope()
        envelope.message = message
        val buffer = ByteBuffer.allocate(envelope.length())
        envelope.writeBuffer(buffer)
        // After flip, remaining is the number of bytes written.
        buffer.flip()
        return buffer
    }

    /** A frame as the gateway sends it: the 22-byte header and the payload. */
    private fun frame(message: MessageIds.Message, exchangeId: Int, payload: ByteArray, version: Byte = 3): ByteArray =
        ByteBuffer.allocate(22 + payload.size).apply {
            // Header layout: 2 zero bytes, version, total length at offset 3 (header included, so
            // an empty payload gives 22), a byte of 1, exchange id at 8, service id at 12, message
            // id at 13, originator 7 at 14, destinator 9 at 18.
            putShort(0); put(version); putInt(22 + payload.size); put(1); putInt(exchangeId)
            put(message.service.serviceId); put(message.messageId); putInt(7); putInt(9)
            put(payload)
        }.array()

    /**
     * Returns null when the bytes decode, otherwise the error the envelope threw.
     */
    private fun decodeError(bytes: ByteArray): GatewayClientExceptionError? = try {
        GatewayClientEnvelope().readBuffer(ByteBuffer.wrap(bytes))
        null
    } catch (e: GatewayClientException) {
        e.error
    }

    private fun messageClasses(): List<Class<*>> {
        // Reading the resource as a File means the message classes must sit in a directory on the
        // classpath.
        val messages = File(javaClass.classLoader!!.getResource("com/veldalia/gtwinterface/messages")!!.toURI())
        // Four parents up from messages is the classpath root, so each path relative to it, with
        // separators turned into dots, is a class name.
        val root = messages.parentFile.parentFile.parentFile.parentFile
        // Nested classes (names with $) and abstract classes are skipped.
        return messages.walk().filter { it.name.endsWith(".class") && !it.name.contains('$') }
            .map { Class.forName(it.relativeTo(root).path.removeSuffix(".class").replace(File.separatorChar, '.')) }
            .filter { GatewayClientMessage::class.java.isAssignableFrom(it) && !Modifier.isAbstract(it.modifiers) }
            .toList()
    }

    @Test
    fun everyRequestOfEveryFamilyFillsExactlyTheLengthItAnnounces() {
        // Classes without a no-argument constructor drop out silently; the count check below keeps
        // a broken scan from passing with an empty list.
        val ups = messageClasses().filter { AbsMsgUp::class.java.isAssignableFrom(it) }
            .mapNotNull { cls -> cls.constructors.firstOrNull { it.parameterCount == 0 }?.newInstance() as AbsMsgUp? }
        assertTrue("requests found: ${ups.size}", ups.size > 60)
        // an upload chunk always carries its bytes
        ups.filterIsInstance<MsgEventMediaUploadDataReq>().forEach { it.data(byteArrayOf(1, 2, 3)); it.dataSize(3) }
        // a tracking report always carries its tracking data (its callers set it before sending)
        ups.filterIsInstance<MsgTrackingReq2>().forEach { it.trackingData = AttrTrackingTriggerModeEnabled() }
        for (message in ups) {
            val bytes = send(message)
            // For each request the buffer is 22 bytes plus the message's own length, the length
            // field at offset 3 matches it, and the ids sit at offsets 12 and 13.
            assertEquals(message.javaClass.simpleName, 22 + message.length(), bytes.remaining())
            assertEquals(message.javaClass.simpleName, bytes.remaining(), bytes.getInt(3))
            assertEquals(message.serviceId.serviceId, bytes.get(12))
            assertEquals(message.messageId.messageId, bytes.get(13))
        }
    }

    @Test
    fun everyReplyOfEveryFamilyIsDecodedIntoItsOwnClass() {
        val downClasses = messageClasses().filter { AbsMsgDown::class.java.isAssignableFrom(it) }
        // The count guards against an empty scan passing vacuously.
        assertTrue("replies found: ${downClasses.size}", downClasses.size > 70)
        for (cls in downClasses) {
            // A fresh instance supplies the message id that the frame is built with.
            val id = (cls.getConstructor().newInstance() as GatewayClientMessage).messageId
            val envelope = GatewayClientEnvelope()
            try {
                // Six hundred zero bytes must be enough payload for every reply class; a failure
                // names the class, its id and the error.
                envelope.readBuffer(ByteBuffer.wrap(frame(id, 4242, ByteArray(600))))
            } catch (e: GatewayClientException) {
                fail("${cls.simpleName} ($id) not decoded: ${e.error}")
            }
            val decoded = envelope.message!!
            assertEquals(cls, decoded.javaClass)
            // Exchange id, originator and destinator all come from the header that frame wrote.
            assertEquals(4242, decoded.exchangeId)
            assertEquals(7, decoded.originator)
            assertEquals(9, decoded.destinator)
        }
        // a request id is nothing the client can receive
        assertEquals(GatewayClientExceptionError.DATA_FORMAT_ERROR,
            decodeError(frame(MessageIds.Message.MSG_LOGIN_REQ_2, 1, ByteArray(10))))
    }

    @Test
    fun aPasswordChangeReplyWithAnUnknownResultIsNotASuccess() {
        val token = AttrString("token")
        // Result byte, a long, the token string, then another long.
        val payload = ByteBuffer.allocate(1 + 8 + token.length() + 8).apply {
            put(4) // no result the client knows
            putLong(0); token.writeBuffer(this); putLong(0)
        }.array()
        val envelope = GatewayClientEnvelope()
        envelope.readBuffer(ByteBuffer.wrap(frame(MessageIds.Message.MSG_CHANGE_PASSWORD_RESP2, 1, payload)))
        val reply = envelope.message as MsgChangePasswordResp2
        // Result byte 4 must not be read as SUCCESS.
        assertNotEquals(MsgChangePasswordResp2.Result.SUCCESS, reply.result)
    }

    @Test
    fun aFrameSplitAcrossReadsWaitsForItsRestAndFramesFollowEachOther() {
        // The logout reply has no payload, so 22 bytes; the client-log reply has 5, so 27.
        val one = frame(MessageIds.Message.MSG_LOGOUT_RESP, 1, ByteArray(0))
        val two = frame(MessageIds.Message.MSG_CLIENT_LOG_RESP, 2, ByteBuffer.allocate(5).put(1).putInt(77).array())
        val all = one + two
        // The window holds all of the first frame plus 24 bytes of the second: its whole header
        // and 2 of its 5 payload bytes.
        val partial = ByteBuffer.wrap(all, 0, one.size + 24)
        val envelope = GatewayClientEnvelope()
        // The first read takes one whole frame and stops at its end.
        envelope.readBuffer(partial)
        assertEquals(MessageIds.Message.MSG_LOGOUT_RESP, envelope.messageId)
        try {
            envelope.readBuffer(partial)
            fail("half a frame was decoded")
        } catch (e: GatewayClientException) {
            // A short payload here gives NOT_ENOUGH_DATA_IN_BUFFER, unlike the
            // NOT_ENOUGH_DATA_IN_MESSAGE case in badFramesAreRefused.
            assertEquals(GatewayClientExceptionError.NOT_ENOUGH_DATA_IN_BUFFER, e.error)
        }
        // After the failed read the position is back at the second frame's start, so nothing of it
        // was consumed.
        assertEquals(one.size, partial.position())
        // The wrap starts at the second frame, as a later read with its rest would see it.
        val whole = ByteBuffer.wrap(all, one.size, two.size)
        envelope.readBuffer(whole)
        assertEquals(2, envelope.message!!.exchangeId)
        assertEquals(0, whole.remaining())
    }

    @Test
    fun badFramesAreRefused() {
        // A header with version 2 is refused.
        assertEquals(GatewayClientExceptionError.DATA_FORMAT_ERROR,
            decodeError(frame(MessageIds.Message.MSG_LOGOUT_RESP, 1, ByteArray(0), version = 2)))
        // The length field is overwritten with 21, less than the 22-byte header.
        val shortLength = frame(MessageIds.Message.MSG_LOGOUT_RESP, 1, ByteArray(0)).also { ByteBuffer.wrap(it).putInt(3, 21) }
        assertEquals(GatewayClientExceptionError.DATA_FORMAT_ERROR, decodeError(shortLength))
        // a client-log reply needs 5 bytes
        assertEquals(GatewayClientExceptionError.NOT_ENOUGH_DATA_IN_MESSAGE,
            decodeError(frame(MessageIds.Message.MSG_CLIENT_LOG_RESP, 1, ByteArray(2))))
    }

    @Test
    fun textWithAccentsIsFramedByItsUtf8Length() {
        // Several of these characters take more than one UTF-8 byte, so a length counted in
        // characters would not fill the buffer.
        val text = "Évacuation – zone B ☂"
        val attr = AttrString(text)
        val buffer = ByteBuffer.allocate(attr.length())
        attr.writeBuffer(buffer)
        // Nothing left over: length() equals the bytes written.
        assertEquals(0, buffer.remaining())
        buffer.flip()
        assertEquals(text, AttrString().also { it.readBuffer(buffer) }.string())

        val log = MsgClientLogReq().apply { tag1("Générale") }
        // A request whose tag contains accents still fills exactly its announced length.
        assertEquals(22 + log.length(), send(log).remaining())
    }

    @Test
    fun anSosImageFrameGoesOutWholeAndReadsBack() {
        val image = AttrImageFrame().apply {
            format(AttrImageFrame.FORMAT_JPEG); width(4); height(3); imageFrame(byteArrayOf(1, 2, 3, 4, 5))
        }
        val frame = AttrSOSFrame().apply {
            alertId = 99L; sosFrameGlobalId = 4; sosFrameTypeId = 1
            sosFrameType = MessageIds.SOS_FRAME_IMAGEFRAME; sosFrameData = image
        }
        val bytes = send(MsgSOSFrameReq().apply { sosCtxId(99L); sosFrame(frame) })
        // Skips the 22-byte header and the 8-byte long of sosCtxId, leaving the position on the
        // SOS frame.
        bytes.position(22 + 8)
        val read = AttrSOSFrame().also { it.readBuffer(bytes) }
        // The SOS frame is the last field, read to the end, with its image fields intact.
        assertEquals(0, bytes.remaining())
        assertEquals(3, read.sosFrameSOSImage!!.mHeight())
        assertArrayEquals(byteArrayOf(1, 2, 3, 4, 5), read.sosFrameSOSImage!!.mImageFrame())
    }

    @Test
    fun anSosReportKeepsItsQualificationTimeThroughWriteAndRead() {
        val qualifiedAt = 1_700_000_000_000L
        // The buffer is oversized; flip later limits reading to what was written.
        val wire = ByteBuffer.allocate(200).apply {
            put(2) // version
            AttrObjectId(1001, 1).writeBuffer(this)
            put(3) // trigger mode
            AttrLocation().writeBuffer(this)
            put(5) // qualifier
            // The time is written converted by convertTimeFromLinuxToWindows, and the assertion at
            // the end expects the report to give back the original millisecond value.
            putLong(VeldaLiaAppContext.convertTimeFromLinuxToWindows(qualifiedAt))
            put(1) // end reason
            AttrObjectId(1001, 1).writeBuffer(this)
            putInt(10); putInt(1); putInt(0) // frames, missing, perf
            put(0) // responders
            putInt(2) // call state
            put(1) // interaction mode
        }
        wire.flip()
        val report = AttrSOSReport().also { it.readBuffer(wire) }
        // Sized by the report's own length(); the empty remaining shows its write fills exactly
        // that.
        val again = ByteBuffer.allocate(report.length())
        report.writeBuffer(again)
        assertEquals(0, again.remaining())
        again.flip()
        val copy = AttrSOSReport().also { it.readBuffer(again) }
        // Equality of the re-read copy relies on AttrSOSReport's equals.
        assertEquals(report, copy)
        assertEquals(qualifiedAt, copy.getLastQualificationEvent()!!.time)
    }
}
