/*
 * STAND-IN — NOT THE REAL ALERT GATEWAY.
 *
 * The SDK (com/veldalia) talks to an alert gateway, a server that can't be had here. This is a plain
 * stand-in for it, for tests and local runs on this machine only: a TLS server that reads each
 * request frame in the layout of the project's envelope (com.veldalia.gtwinterface.GatewayClientEnvelope),
 * names it with the project's MessageIds, reads its fields with the project's attribute codecs
 * (attrs/Attr*), and answers with the response type that the SDK's code waits for, framed by the
 * project's own envelope. Replies are built from what the request carried and from what the stand-in
 * keeps: accounts and their tokens, one community, two groups, one alert rule (and one crisis rule when a
 * test gives its action plan), each user's events,
 * the alerts that were started (their frames and their end) and the push-to-talk transmissions it
 * granted (passed on to the alerting phone). It reports an alert's present responders to its issuer.
 * It sends no e-mail, SMS or push (an alert's audio asked by e-mail is only kept as asked), plays no audio
 * and keeps nothing on disk.
 *
 * Start: GatewayStandIn.start() in a test (the key pair comes from the system properties
 * gateway.keystore / gateway.keystore.password, which surefire sets), or from the command line, see
 * main(). The SDK finds it through its settings server_adress_2 / server_port.
 */
package gateway

import com.veldalia.gtwinterface.GatewayClientEnvelope
import com.veldalia.gtwinterface.MessageIds
import com.veldalia.gtwinterface.MessageIds.Message
import com.veldalia.gtwinterface.attrs.AttrCommunityMember
import com.veldalia.gtwinterface.attrs.AttrEntity
import com.veldalia.gtwinterface.attrs.AttrLocation
import com.veldalia.gtwinterface.attrs.AttrObjectId
import com.veldalia.gtwinterface.attrs.AttrPasswordCode
import com.veldalia.gtwinterface.attrs.AttrPasswordCodeChannel
import com.veldalia.gtwinterface.attrs.AttrSOSFrame
import com.veldalia.gtwinterface.attrs.AttrSOSPresence
import com.veldalia.gtwinterface.attrs.AttrSOSQualify
import com.veldalia.gtwinterface.attrs.AttrSecurityRole
import com.veldalia.gtwinterface.attrs.AttrString
import com.veldalia.gtwinterface.attrs.AttrWString
import com.veldalia.gtwinterface.enums.AlertEndReason
import com.veldalia.gtwinterface.enums.AlertGroupRole
import com.veldalia.gtwinterface.enums.CrisisGroupRole
import com.veldalia.gtwinterface.enums.FlowType
import com.veldalia.gtwinterface.messages.AbsMsgUp
import com.veldalia.gtwinterface.attrs.AttrAudioFrame
import com.veldalia.gtwinterface.attrs.AttrBeacon
import com.veldalia.gtwinterface.attrs.AttrFrame
import com.veldalia.gtwinterface.enums.Codec
import com.veldalia.gtwinterface.messages.call.MsgTxFrameReq
import com.veldalia.gtwinterface.messages.call.MsgTxOffReq2
import com.veldalia.gtwinterface.messages.call.MsgTxOffResp
import com.veldalia.gtwinterface.messages.call.MsgTxOnResp2
import com.veldalia.gtwinterface.messages.team.MsgGetBeaconResp
import com.veldalia.gtwinterface.messages.team.MsgPersonalAngelSetListResp
import com.veldalia.gtwinterface.messages.connection.MsgChangePasswordResp2
import com.veldalia.gtwinterface.messages.connection.MsgCreateUserResp2
import com.veldalia.gtwinterface.messages.connection.MsgUpdateUserResp
import com.veldalia.gtwinterface.messages.textmemo.MsgSosCreateTextMemoResp
import com.veldalia.gtwinterface.messages.sos.MsgSOSSendAlertAudioByEMailResp
import com.veldalia.gtwinterface.messages.sos.MsgSOSRegisterReq
import com.veldalia.gtwinterface.attrs.AttrEventV2
import com.veldalia.utils.VeldaLiaJson
import com.veldalia.callmgr.TxContextPTT.PttType
import com.veldalia.utils.VeldaLiaAppContext
import com.veldalia.utils.VeldaLiaLog
import java.io.Closeable
import java.io.DataInputStream
import java.io.EOFException
import java.io.FileInputStream
import java.nio.ByteBuffer
import java.security.KeyStore
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLServerSocket
import javax.net.ssl.SSLSocket

class GatewayStandIn private constructor(private val server: SSLServerSocket) : Closeable {

    companion object {
        const val DEFAULT_LOGIN = "standin@example.org"
        const val DEFAULT_PASSWORD = "standin"
        const val ANGEL_LOGIN = "angel@example.org"
        /** The invitation code that lets a new user sign up into the stand-in's community. */
        const val INVITATION_CODE = "STANDIN-INVITE"

        const val COMMUNITY_ID = 10
        const val ISSUER_GROUP_ID = 501
        const val ANGEL_GROUP_ID = 502
        const val ALERT_RULE_ID = 701
        const val INCIDENT_RULE_ID = 801
        const val CRISIS_RULE_ID = 901
        const val CHANGE_INC = 1
        const val SERVER_NAME = "gateway stand-in"
        const val SERVER_DB_ID = 1
        /** The application model of the stand-in's community (AppModelEnum.APPELLES: the app's own). */
        const val APPLICATION_MODEL = 2

        /** Header layout of GatewayClientEnvelope: short, version, length, direction, exchange id,
         * service, message, originator, destinator. */
        private const val HEADER_LENGTH = 22
        private const val DIRECTION_RESPONSE: Byte = 1
        private const val DIRECTION_INDICATION: Byte = 2
        private const val MAX_BODY = 64000
        private const val EVENT_PAGE = 20
        private const val KEEP_ALIVE_SECONDS = 20L
        private const val TOKEN_VALIDITY_MS = 30L * 24 * 3600 * 1000

        // results of the response classes (their readBuffer and result enums)
        private const val AUTH_SUCCESS: Byte = 0x00
        private const val AUTH_BAD_CREDENTIALS: Byte = 0x01
        private const val LOGIN_SUCCESS: Byte = 0
        private const val LOGIN_BAD_LOGIN: Byte = 1
        private const val LOGIN_BAD_TOKEN: Byte = 2
        private const val DBOBJECT_SUCCESS: Byte = 1
        private const val DBOBJECT_UNAUTHORIZED: Byte = 2
        private const val DBOBJECT_NOTEXISTING: Byte = 3
        private const val SOS_START_SUCCESS: Byte = 1
        private const val SOS_START_UNAUTHORIZED: Byte = 2
        private const val SOS_START_NOALERTRULE: Byte = 7
        private const val SCHEDULE_SUCCESS: Byte = 1
        private const val SCHEDULE_UNAUTHORIZED: Byte = 3
        private const val SCHEDULE_CANCEL_SUCCESS: Byte = 1
        private const val SCHEDULE_CANCEL_NOTFOUND: Byte = 3
        private const val RESULT_SUCCESS: Byte = 1
        private const val RESULT_REFUSED: Byte = 2
        private const val USER_STATUS_ACTIVE: Byte = 3
        private const val TRACKING_UNAUTHORIZED: Byte = 4
        private const val FLOW_SUCCESS: Byte = 0
        private const val FLOW_UNKNOWN_LOGIN: Byte = 2
        private const val CODE_SUCCESS: Byte = 0
        private const val CODE_BAD_REQUEST: Byte = 1
        private const val SIGN_UP_SUCCESS: Byte = 0
        private const val SIGN_UP_INVALID: Byte = 1
        private const val SIGN_UP_BAD_REQUEST: Byte = 2
        private const val CODE_LENGTH: Byte = 6
        private const val CHECKPOINT_SUCCESS: Byte = 0
        private const val CHECKPOINT_INVALID: Byte = 1
        private const val CHECKPOINT_BAD_REQUEST: Byte = 2
        private const val INCIDENT_UNAUTHORIZED: Byte = 2
        private const val INCIDENT_FILE_ERROR: Byte = 5
        private const val INCIDENT_NO_RULE: Byte = 6
        private const val INCIDENT_INVALID_CONTENT: Byte = 7
        private const val MEDIA_CHUNK = 4096
        private const val UPLOAD_SUCCESS: Byte = 1
        private const val UPLOAD_INTERNAL_ERROR: Byte = 2
        private const val UPLOAD_INVALID_SIZE: Byte = 5
        private const val DATA_SUCCESS: Byte = 1
        private const val DATA_UNKNOWN_CONTEXT: Byte = 2
        private const val DATA_CHUNK_TOO_LARGE: Byte = 4
        private const val DATA_WRONG_OFFSET: Byte = 5
        private const val MEDIA_SUCCESS: Byte = 1
        private const val MEDIA_NOT_EXISTING: Byte = 2
        private const val MEDIA_INVALID_OFFSET: Byte = 3
        private const val MEDIA_COMPLETE: Byte = 8
        private const val ACK_NEXT: Byte = 1
        private const val AUDIO_FRAME: Byte = 20 // the SOS frame type of an audio frame

        // EntityType values (enums/EntityType) and event types (localeventmgr/events/Event.EventType)
        private const val ENTITY_COMMUNITY: Byte = 0x00
        private const val ENTITY_GROUP: Byte = 0x01
        private const val ENTITY_AREA: Byte = 0x03
        private const val EVENT_SOS_REQUESTED = 8
        private const val EVENT_ALERT_ONGOING = 10
        private const val EVENT_ALERT_TRANSMITTER_LEFT = 21
        private const val EVENT_ALERT_STOPPED = 25
        private const val EVENT_CRISIS_ONGOING = 81
        private const val EVENT_INCIDENT = 180

        /**
         * Starts the stand-in on 127.0.0.1. Port 0 takes a free port: read it from [port].
         */
        @JvmStatic
        @JvmOverloads
        fun start(
            port: Int = 0,
            keyStorePath: String = System.getProperty("gateway.keystore")
                ?: error("gateway.keystore is not set (surefire sets it from the build)"),
            keyStorePassword: String = System.getProperty("gateway.keystore.password", "standin"),
        ): GatewayStandIn {
            val keyStore = KeyStore.getInstance("PKCS12")
            FileInputStream(keyStorePath).use { keyStore.load(it, keyStorePassword.toCharArray()) }
            val keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm())
                .apply { init(keyStore, keyStorePassword.toCharArray()) }.keyManagers
            val context = SSLContext.getInstance("TLS").apply { init(keyManagers, null, null) }
            val server = context.serverSocketFactory.createServerSocket(
                port, 50, java.net.InetAddress.getLoopbackAddress()
            ) as SSLServerSocket
            return GatewayStandIn(server).also { it.acceptThread.start() }
        }

        /**
         * `java ... gateway.GatewayStandIn PORT KEYSTORE [PASSWORD]` (see README): runs until
         * killed. Outside a Robolectric sandbox android.util.Log has no native side, so the
         * project's logging is turned off here.
         */
        @JvmStatic
        fun main(args: Array<String>) {
            VeldaLiaLog.setMinLogLevel(Int.MAX_VALUE)
            val standIn = start(args.getOrNull(0)?.toInt() ?: 8443, args[1], args.getOrNull(2) ?: "standin")
            println("gateway stand-in listening on 127.0.0.1:${standIn.port} (login $DEFAULT_LOGIN / $DEFAULT_PASSWORD)")
        }
    }

    // ---------------------------------------------------------------- what the stand-in keeps

    private class Account(val login: String, var password: String, val userId: Int, var displayName: String) {
        var accessToken = ""
        var mailAddress = login
        var phoneNumber = ""
        /** The user ids of the angels set for this user (null: the angels' group). */
        var personalAngels: List<Int>? = null
        var regKey = ""
        var lastAckedEventId = 0L
        /** The alert rule the client last reported as active (0: none). */
        var activeAlertRule = 0
        val events = mutableListOf<EventRecord>()
        /** Alert rule roles of this user: (role, group). */
        val alertRoles = mutableListOf<Pair<Byte, Int>>()
    }

    private class EventRecord(val eventId: Long, val dateTime: Long, val type: Int, val userId: Int, val parameters: String, val medias: List<Long> = emptyList())

    private class Alert(val sosCtxId: Long, val issuer: Account, val startDateTime: Long, val triggerMode: Byte, val parameters: String, val interactionMode: Byte) {
        var ended = false
        /** User ids of the receivers who joined it or said they are present. */
        val responders = linkedSetOf<Int>()
        var qualifiedAt = 0L
        /** Qualifications sent by the alert's receivers: (user id, qualifier). */
        val receiverQualifications = mutableListOf<Pair<Int, Byte>>()
        var qualification: Byte = AttrSOSQualify.SOS_QUALIFICATION_NO_QUALIFICATION
        /** The beacons the transmitter's indoor-location frames named, and the positions (latitude, longitude) of its location frames. */
        val beacons = mutableListOf<String>()
        val locations = mutableListOf<Pair<Double, Double>>()
        /** The transmitter's frames by id, passed on to the phones that follow the alert. */
        val frames = sortedMapOf<Int, AttrSOSFrame>()
    }

    /** A checkpoint of the community: what it shows and the trigger-mode configuration (JSON) it applies. */
    private class Checkpoint(val title: String, val description: String, val configuration: String)

    private val accounts = mutableListOf<Account>()
    private val checkpoints = mutableMapOf<String, Checkpoint>()
    private val incidents = mutableListOf<Pair<String, List<Long>>>()
    private val crisisTexts = mutableListOf<Pair<Long, String>>()

    /** A media uploaded in chunks: its bytes so far. */
    private class Media(val type: String, val data: ByteArray) {
        var received = 0
    }

    /** A download in progress: the media, the event it is asked for, the next offset and message id. */
    private class Download(val eventId: Long, val mediaId: Long, val media: Media) {
        var offset = 0
        var messageId = 0
    }

    private val medias = mutableMapOf<Long, Media>()
    private val downloads = mutableMapOf<Int, Download>()
    private var lastMediaId = 0L
    private val alerts = mutableMapOf<Long, Alert>()
    private val audioMails = mutableListOf<Pair<Long, String>>()
    /** Scheduled alerts not cancelled: the alert id the phone will raise, with its expiry and reminder delays (seconds). */
    private val schedules = mutableMapOf<Long, Pair<Long, Long>>()

    /**
     * A push-to-talk transmission the stand-in granted: its sender, the alert whose originator hears it
     * (null: a voice memo), the frame ids received, whether it ended.
     */
    private class Transmission(val sender: Account, val alert: Alert?) {
        val frameIds = sortedSetOf<Int>()
        var ended = false
    }

    private val transmissions = mutableMapOf<Long, Transmission>()
    private var lastEventId = 0L
    private val nextUserId = AtomicInteger(1001)
    private val nextExchangeId = AtomicInteger(1)
    private val sessions = CopyOnWriteArrayList<Session>()
    private val keepAlive = Executors.newSingleThreadScheduledExecutor { Thread(it, "gateway stand-in keep-alive").apply { isDaemon = true } }

    val port: Int get() = server.localPort

    init {
        addAccount(DEFAULT_LOGIN, DEFAULT_PASSWORD, "Stand-in user", AlertGroupRole.ISSUER.value)
        addAccount(ANGEL_LOGIN, DEFAULT_PASSWORD, "Stand-in angel", AlertGroupRole.WORKING_HOUR_MANAGER.value)
        keepAlive.scheduleAtFixedRate({
            sessions.forEach { it.send(reply(Message.MSG_KEEP_ALIVE_IND, nextExchangeId.getAndIncrement(), DIRECTION_INDICATION) {}) }
        }, KEEP_ALIVE_SECONDS, KEEP_ALIVE_SECONDS, TimeUnit.SECONDS)
    }

    /**
     * Adds an account in the stand-in's community. [alertRole] is its role in the one alert rule:
     * ISSUER puts it in the issuer group, a manager role in the angels' group; [alsoAngel] adds the
     * angels' group to an issuer (a user who raises alerts and protects others). [userId]: the id the
     * app's backend gave the account (its veldaliaId), else the stand-in's next one.
     */
    @Synchronized
    fun addAccount(
        login: String, password: String, displayName: String, alertRole: Byte = AlertGroupRole.ISSUER.value,
        alsoAngel: Boolean = false, userId: Int = nextUserId.getAndIncrement(),
    ) {
        val account = Account(login, password, userId, displayName)
        account.alertRoles += alertRole to if (alertRole == AlertGroupRole.ISSUER.value) ISSUER_GROUP_ID else ANGEL_GROUP_ID
        if (alsoAngel) account.alertRoles += AlertGroupRole.WORKING_HOUR_MANAGER.value to ANGEL_GROUP_ID
        accounts += account
    }

    /**
     * [login]'s phone raises an alert at [latitude], [longitude], as its MSG_SOS_START_REQ would:
     * the start goes to the issuer's and the angels' event logs. Returns the alert's id.
     */
    @Synchronized
    fun raiseAlertOf(login: String, latitude: Double, longitude: Double): Long {
        val issuer = accounts.first { it.login == login }
        val sosCtxId = (issuer.userId.toLong() shl 32) + alerts.size + 1
        val now = System.currentTimeMillis()
        val parameters = "{\"SOSctxId\":$sosCtxId,\"AlertRuleId\":$ALERT_RULE_ID,\"TriggerMode\":0,\"triggerMode\":0," +
            "\"startDateTime\":${VeldaLiaAppContext.convertTimeFromLinuxToWindows(now)},\"Latitude\":$latitude,\"Longitude\":$longitude,\"Accuracy\":10.0,\"Battery\":80," +
            "\"LocationAvailability\":1,\"RecordAudioPermissionGranted\":1,\"interactionMode\":1}"
        alerts[sosCtxId] = Alert(sosCtxId, issuer, now, 0, parameters, 1)
        publish(EVENT_ALERT_ONGOING, issuer, parameters, listOf(issuer) + angels(issuer))
        // the issuer's phone follows with its position
        forward(alerts.getValue(sosCtxId), AttrSOSFrame().apply {
            alertId = sosCtxId; sosFrameGlobalId = 1; sosFrameDateTime = now; sosFrameType = MessageIds.SOS_FRAME_LOCATION
            sosFrameData = AttrLocation().apply { location.latitude = latitude; location.longitude = longitude }
        })
        return sosCtxId
    }

    /**
     * [sosCtxId] is closed on the angels' side: its end (ALERT_STOPPED, ended by its issuer) goes to the issuer's and
     * the angels' event logs, and the alert is no longer ongoing.
     */
    @Synchronized
    fun closeAlert(sosCtxId: Long) {
        val alert = alerts.getValue(sosCtxId).apply { ended = true }
        val parameters = alert.parameters.dropLast(1) + ",\"TerminatingUserId\":${alert.issuer.userId},\"endReason\":${AlertEndReason.USER_TERMINATED.value}}"
        publish(EVENT_ALERT_STOPPED, alert.issuer, parameters, listOf(alert.issuer) + angels(alert.issuer))
    }

    /** [login]'s phone joins [sosCtxId], as its MSG_SOS_JOIN_REQ would: the issuer is told of the new responder. */
    @Synchronized
    fun joinAlertAs(login: String, sosCtxId: Long) = joined(accounts.first { it.login == login }, alerts.getValue(sosCtxId))

    /** Each alert's audio asked by e-mail, accepted: (alert id, address). */
    @Synchronized
    fun audioMails(): List<Pair<Long, String>> = audioMails.toList()

    /** The qualifications [sosCtxId]'s receivers sent, by the receivers' logins. */
    @Synchronized
    fun receiverQualifications(sosCtxId: Long): List<Pair<String, Byte>> =
        alerts.getValue(sosCtxId).receiverQualifications.map { (userId, q) -> accounts.first { it.userId == userId }.login to q }

    /** Ids of the alerts that were started, with whether each has ended. */
    @Synchronized
    fun alerts(): Map<Long, Boolean> = alerts.mapValues { it.value.ended }

    /** A checkpoint whose [code] a user scans on site; it applies [configuration] (CheckpointConfiguration JSON). */
    @Synchronized
    fun addCheckpoint(code: String, title: String, description: String, configuration: String) {
        checkpoints[code] = Checkpoint(title, description, configuration)
    }

    /** Each incident reported under the incident rule, and each text memo: its content (JSON form) and its attached media ids. */
    @Synchronized
    fun incidents(): List<Pair<String, List<Long>>> = incidents.toList()

    /** The texts sent in a crisis (MsgSDSReq naming one): (crisis, content), in the order they came. */
    @Synchronized
    fun crisisTexts(): List<Pair<Long, String>> = crisisTexts.toList()

    /** The one crisis rule's action plan, JSON (empty: the community has no crisis rule); the alert rule's issuers may start it. */
    @Volatile
    var crisisRuleActionPlan = ""

    /** The crisis [crisisCtxId] of the crisis rule, started by [login], goes on: its ongoing event goes to [login]'s log. */
    @Synchronized
    fun crisisOngoing(login: String, crisisCtxId: Long) {
        val account = accounts.first { it.login == login }
        publish(EVENT_CRISIS_ONGOING, account, "{\"crisisCtxId\":$crisisCtxId,\"crisisType\":1," +
            "\"startDateTime\":${VeldaLiaAppContext.convertTimeFromLinuxToWindows(System.currentTimeMillis())}," +
            "\"originator\":{\"id\":${account.userId},\"changeInc\":$CHANGE_INC}," +
            "\"crisisRule\":{\"id\":$CRISIS_RULE_ID,\"changeInc\":$CHANGE_INC,\"displayName\":\"Stand-in crisis rule\"}}", listOf(account))
    }

    /** Each granted transmission's context id, with the number of its frames received and whether it was ended. */
    @Synchronized
    fun transmissions(): Map<Long, Pair<Int, Boolean>> = transmissions.mapValues { it.value.frameIds.size to it.value.ended }

    /** Ids of the alerts that were started, with the trigger mode each was started by. */
    @Synchronized
    fun alertTriggerModes(): Map<Long, Byte> = alerts.mapValues { it.value.triggerMode }

    /** Scheduled alerts not cancelled: their alert id, with the expiry and reminder delays (seconds) the phone sent. */
    @Synchronized
    fun schedules(): Map<Long, Pair<Long, Long>> = schedules.toMap()

    /** The beacons each alert's indoor-location frames named, in the order they came. */
    @Synchronized
    fun alertBeacons(): Map<Long, List<String>> = alerts.mapValues { it.value.beacons.toList() }

    /** The positions (latitude, longitude) each alert's location frames carried, in the order they came. */
    @Synchronized
    fun alertLocations(): Map<Long, List<Pair<Double, Double>>> = alerts.mapValues { it.value.locations.toList() }

    /** The events in [login]'s log, as its phone reads them. */
    @Synchronized
    fun eventsOf(login: String): List<AttrEventV2> = accounts.first { it.login == login }.events.map { event ->
        AttrEventV2().apply { readBuffer(ByteBuffer.allocate(MAX_BODY).apply { putEvent(event); flip() }) }
    }

    /** The qualification each alert's transmitter last sent (0: none). */
    @Synchronized
    fun alertQualifications(): Map<Long, Byte> = alerts.mapValues { it.value.qualification }

    /** The trigger modes of the one alert rule, as the rule's JSON list carries them (empty: none). */
    @Volatile
    var alertRuleTriggerModes = ""

    /** The one alert rule's first parameters, JSON: its voice interaction mode (1: walkie-talkie), auto ON/OFF slots... */
    @Volatile
    var alertRuleParameters = "{\"voiceInteractionMode\":1}"

    /** The one alert rule's indoor-location (beacon) configuration, JSON, as its metadata carries it (empty: none). */
    @Volatile
    var alertRuleIndoorLocation = ""

    /** The information the gateway holds on each beacon (its place, position...), by device id in upper case, as a phone downloads it. */
    val beaconInformation = java.util.concurrent.ConcurrentHashMap<String, AttrBeacon>()

    /** Whether the community asks its members' phones to report their active alert rule (its metadata). */
    @Volatile
    var communityTracksAlertRules = false

    /** The alert rule each user's phone last reported as active (0: none), by login. */
    @Synchronized
    fun activeAlertRules(): Map<String, Int> = accounts.associate { it.login to it.activeAlertRule }

    override fun close() {
        keepAlive.shutdownNow()
        server.close()
        sessions.forEach { it.close() }
    }

    private val acceptThread = Thread({
        while (!server.isClosed) {
            val socket = try {
                server.accept() as SSLSocket
            } catch (e: Exception) {
                break
            }
            if (unreachable) runCatching { socket.close() } else Session(socket).also { sessions += it }.start()
        }
    }, "gateway stand-in accept").apply { isDaemon = true }

    /** While true each frame is written in two pieces (its first half, then the rest), as a network may deliver it over two reads. */
    @Volatile
    var splitAnswers = false

    /** While true the stand-in is out of the clients' reach (their network is lost): it drops their connections. */
    @Volatile
    var unreachable = false
        set(value) {
            field = value
            if (value) sessions.forEach { it.close() }
        }

    // ---------------------------------------------------------------- frames

    /** One request as it came in: the envelope's header fields and the payload. */
    private class Request(val message: Message, val exchangeId: Int, val body: ByteBuffer) {
        fun wstring(): String = AttrWString().also { it.readBuffer(body) }.string()
        fun string(): String = AttrString().also { it.readBuffer(body) }.string()
        fun time(): Long = VeldaLiaAppContext.convertTimeFromWindowsToLinux(body.long)
    }

    /**
     * A reply handed to the project's envelope: the envelope writes the header from these ids and
     * this message writes the payload (an up message from the writer's side of the socket).
     */
    private class Reply(message: Message, exchange: Int, dir: Byte, private val body: ByteArray) : AbsMsgUp() {
        init {
            serviceId = message.service
            messageId = message
            exchangeId = exchange
            direction = dir
        }

        override fun length(): Int = body.size
        override fun writeBuffer(bufferToWrite: ByteBuffer) {
            bufferToWrite.put(body)
        }

        override fun dump() {
            VeldaLiaLog.v("    stand-in reply $messageId (${body.size} bytes)")
        }
    }

    private fun reply(message: Message, exchangeId: Int, direction: Byte = DIRECTION_RESPONSE, write: ByteBuffer.() -> Unit): Reply {
        val buffer = ByteBuffer.allocate(MAX_BODY)
        buffer.write()
        return Reply(message, exchangeId, direction, buffer.array().copyOf(buffer.position()))
    }

    private fun ByteBuffer.putTime(linuxTime: Long) {
        putLong(VeldaLiaAppContext.convertTimeFromLinuxToWindows(linuxTime))
    }

    private fun ByteBuffer.putWString(s: String) = AttrWString(s).writeBuffer(this)
    private fun ByteBuffer.putString(s: String) = AttrString(s).writeBuffer(this)
    private fun ByteBuffer.putEntity(id: Int, changeInc: Int, type: Byte, label: String) =
        AttrEntity().also { it.id(id); it.changeInc(changeInc); it.type(type); it.label(AttrWString(label)) }.writeBuffer(this)

    private inner class Session(private val socket: SSLSocket) : Thread("gateway stand-in session") {
        var account: Account? = null
        /** The alerts whose frames this phone registered for. */
        val followed = mutableSetOf<Long>()

        init {
            isDaemon = true
        }

        fun send(reply: Reply) {
            val envelope = GatewayClientEnvelope()
            envelope.message = reply
            val buffer = ByteBuffer.allocate(envelope.length())
            envelope.writeBuffer(buffer)
            try {
                synchronized(this) {
                    val first = if (splitAnswers) buffer.position() / 2 else buffer.position()
                    socket.outputStream.write(buffer.array(), 0, first)
                    socket.outputStream.flush()
                    socket.outputStream.write(buffer.array(), first, buffer.position() - first)
                    socket.outputStream.flush()
                }
            } catch (e: Exception) {
                close()
            }
        }

        fun close() {
            sessions.remove(this)
            runCatching { socket.close() }
        }

        override fun run() {
            try {
                val input = DataInputStream(socket.inputStream)
                while (true) {
                    val header = ByteArray(HEADER_LENGTH)
                    input.readFully(header)
                    val head = ByteBuffer.wrap(header)
                    head.short
                    val version = head.get()
                    val length = head.int
                    head.get() // direction
                    val exchangeId = head.int
                    val service = MessageIds.Service.getFromServiceId(head.get())
                    val messageId = head.get()
                    if (version != 3.toByte() || length < HEADER_LENGTH) break
                    val body = ByteArray(length - HEADER_LENGTH)
                    input.readFully(body)
                    val message = MessageIds.Message.getFromServiceMessageId(service, messageId)
                    if (message == null) {
                        VeldaLiaLog.w("gateway stand-in: unknown message $service/$messageId")
                        continue
                    }
                    handle(this, Request(message, exchangeId, ByteBuffer.wrap(body)))
                }
            } catch (e: EOFException) {
                // the client closed the connection
            } catch (e: Exception) {
                VeldaLiaLog.w("gateway stand-in: session ended: $e")
            } finally {
                close()
            }
        }
    }

    // ---------------------------------------------------------------- requests

    @Synchronized
    private fun handle(session: Session, req: Request) {
        val answer: Reply? = when (req.message) {
            Message.MSG_KEEP_ALIVE_CONF -> null
            Message.MSG_AUTHENTICATION_REQ -> authenticate(req)
            Message.MSG_LOGIN_REQ_2 -> login(session, req)
            Message.MSG_LOGIN_FLOW_REQ -> loginFlow(req)
            Message.MSG_PASSWORD_CODE_REQ -> passwordCode(req)
            Message.MSG_SIGN_UP_REQ -> signUp(req)
            Message.MSG_CREATE_USER_REQ2 -> createUser(req)
            Message.MSG_CHANGE_PASSWORD_REQ2 -> changePassword(session, req)
            Message.MSG_UPDATE_USER_REQ -> updateUser(session, req)
            Message.MSG_PERSONALANGEL_SETLIST_REQ -> setPersonalAngels(session, req)
            Message.MSG_LOGOUT_REQ -> reply(Message.MSG_LOGOUT_RESP, req.exchangeId) {}.also { session.account = null }
            Message.MSG_REGKEY_REQ -> registerKey(session, req)
            Message.MSG_CLIENT_LOG_REQ -> reply(Message.MSG_CLIENT_LOG_RESP, req.exchangeId) {
                put(RESULT_SUCCESS)
                putInt(req.body.int) // local id
            }
            Message.MSG_GET_COMMLIST_REQ -> communityList(session, req)
            Message.MSG_GET_SECURITYRULES_REQ_3 -> securityRules(session, req)
            Message.MSG_GET_DBOBJECT_REQ -> dbObject(session, req)
            Message.MSG_EVENT_LIST_REQ_2 -> eventList(session, req)
            Message.MSG_EVENT_LIST_CONF -> acknowledgeEvents(session, List(req.body.get().toInt() and 0xFF) { req.body.long })
            Message.MSG_EVENT_NOTIF_CONF_2 -> acknowledgeEvents(session, listOf(req.body.long))
            Message.MSG_SOS_START_REQ_2 -> startAlert(session, req)
            Message.MSG_SOS_FRAME_REQ -> alertFrame(session, req)
            Message.MSG_SOS_REGISTER_REQ -> registerToAlert(session, req)
            Message.MSG_UPDATE_ACTIVE_ALERT_RULE_REQ -> {
                val active = req.body.get() == 1.toByte()
                val alertRuleId = req.body.int
                session.account?.activeAlertRule = if (active) alertRuleId else 0
                reply(Message.MSG_UPDATE_ACTIVE_ALERT_RULE_RESP, req.exchangeId) { put(if (session.account != null) RESULT_SUCCESS else RESULT_REFUSED) }
            }
            Message.MSG_TRACKING_REQ_2 -> reply(Message.MSG_TRACKING_RESP, req.exchangeId) {
                put(if (session.account != null) RESULT_SUCCESS else TRACKING_UNAUTHORIZED)
            }
            Message.MSG_CHECKPOINT_REQ -> checkpoint(session, req)
            Message.MSG_EVENT_MEDIA_UPLOAD_CREATE_REQ -> createUpload(session, req)
            Message.MSG_EVENT_MEDIA_UPLOAD_DATA_REQ -> uploadData(req)
            Message.MSG_EVENT_MEDIA_REQ_2 -> downloadMedia(session, req)
            Message.MSG_EVENT_MEDIA_CONF_2 -> {
                val download = downloads[req.body.int]
                if (download != null && req.body.get() == ACK_NEXT) sendChunk(session, download) else downloads.values.remove(download)
                null
            }
            Message.MSG_INCIDENT_CREATE_REQ -> createIncident(session, req)
            Message.MSG_SOS_CREATE_TEXT_MEMO_REQ -> createTextMemo(session, req)
            Message.MSG_TX_ON_REQ2 -> grantTransmission(session, req)
            Message.MSG_TX_FRAME_REQ -> {
                val txContextId = req.body.long
                val transmission = transmissions[txContextId]
                if (transmission != null && transmission.sender === session.account && !transmission.ended) {
                    transmission.frameIds += req.body.getInt(req.body.position())
                    // the frame request's payload is the frame indication's: context, frame id, frame
                    toOriginator(txContextId, Message.MSG_TX_FRAME_IND) { put(req.body.array()) }
                }
                null
            }
            Message.MSG_TX_ON_CONF, Message.MSG_TX_FRAME_CONF, Message.MSG_TX_OFF_CONF -> null
            Message.MSG_TX_OFF_REQ2 -> endTransmission(session, req)
            Message.MSG_SOS_SCHEDULE_REQ -> reply(Message.MSG_SOS_SCHEDULE_RESP, req.exchangeId) {
                val sosCtxId = req.body.long
                req.body.int // alert rule
                req.body.int // geographic area
                AttrLocation().readBuffer(req.body)
                if (session.account != null) schedules[sosCtxId] = req.body.long to req.body.long
                put(if (session.account != null) SCHEDULE_SUCCESS else SCHEDULE_UNAUTHORIZED)
            }
            Message.MSG_SOS_SCHEDULE_CANCEL_REQ -> reply(Message.MSG_SOS_SCHEDULE_CANCEL_RESP, req.exchangeId) {
                put(if (session.account != null && schedules.remove(req.body.long) != null) SCHEDULE_CANCEL_SUCCESS else SCHEDULE_CANCEL_NOTFOUND)
            }
            Message.MSG_SOS_JOIN_REQ -> {
                val sosCtxId = req.body.long
                val joins = session.account != null && sosCtxId in alerts
                session.send(reply(Message.MSG_SOS_JOIN_RESP, req.exchangeId) {
                    putLong(sosCtxId)
                    put(if (joins) RESULT_SUCCESS else RESULT_REFUSED)
                })
                if (joins) joined(session.account!!, alerts.getValue(sosCtxId))
                null
            }
            Message.MSG_SOS_SEND_ALERT_AUDIO_BY_EMAIL_REQ -> sendAudioByEMail(session, req)
            Message.MSG_SDS_REQ -> alertText(session, req)
            Message.MSG_GET_BEACON_REQ -> reply(Message.MSG_GET_BEACON_RESP, req.exchangeId) {
                val beacon = beaconInformation[req.string().uppercase()]?.takeIf { session.account != null }
                put((if (beacon != null) MsgGetBeaconResp.Result.SUCCESS else MsgGetBeaconResp.Result.NOT_EXISTING).value)
                (beacon ?: AttrBeacon()).writeBuffer(this)
            }
            else -> {
                VeldaLiaLog.w("gateway stand-in: no answer for ${req.message}")
                null
            }
        }
        answer?.let { session.send(it) }
    }

    private fun authenticate(req: Request): Reply {
        val body = req.body
        body.get() // client type
        body.get() // client platform
        body.int // client version
        body.int // partner id
        val login = req.wstring()
        val password = req.wstring()
        val account = accounts.firstOrNull { it.login == login && it.password == password }
        if (account != null) account.accessToken = UUID.randomUUID().toString()
        val now = System.currentTimeMillis()
        return reply(Message.MSG_AUTHENTICATION_RESP, req.exchangeId) {
            put(if (account != null) AUTH_SUCCESS else AUTH_BAD_CREDENTIALS)
            putString(account?.accessToken ?: "")
            putTime(if (account != null) now + TOKEN_VALIDITY_MS else 0L) // token validity
            putTime(0L) // password validity: none
            putString("") // redirect url
            putInt(0) // redirect port
        }
    }

    private fun login(session: Session, req: Request): Reply {
        val body = req.body
        body.get() // client type
        body.get() // client platform
        body.int // client version
        body.int // partner id
        body.get() // create new
        val login = req.wstring()
        val token = req.wstring()
        val byLogin = accounts.firstOrNull { it.login == login }
        val account = byLogin?.takeIf { it.accessToken.isNotEmpty() && it.accessToken == token }
        session.account = account
        return reply(Message.MSG_LOGIN_RESP_2, req.exchangeId) {
            put(if (account != null) LOGIN_SUCCESS else if (byLogin == null) LOGIN_BAD_LOGIN else LOGIN_BAD_TOKEN)
            AttrObjectId(account?.userId ?: 0, CHANGE_INC).writeBuffer(this)
            AttrObjectId(COMMUNITY_ID, CHANGE_INC).writeBuffer(this)
            putInt(APPLICATION_MODEL)
            putLong(account?.events?.lastOrNull()?.eventId ?: 0L) // latest event id for the user
            putLong(account?.lastAckedEventId ?: 0L) // next event to be acknowledged
            putInt(0) // min supported Android version
            putInt(0) // min supported iOS version
            putInt(SERVER_DB_ID)
            putString(SERVER_NAME)
            putWString(account?.regKey ?: "")
            putString("") // redirect url
            putInt(0) // redirect port
        }
    }

    /** The code a user is sent (digits, by mail to [mail]); an empty [mail] sends none. */
    private fun ByteBuffer.putCode(mail: String) = AttrPasswordCode().also { code ->
        code.characterLength = CODE_LENGTH
        code.charactersType = AttrPasswordCode.CharactersType.DIGITAL
        code.channelList = if (mail.isEmpty()) emptyList() else listOf(AttrPasswordCodeChannel().also {
            it.type = AttrPasswordCodeChannel.ChannelType.MAIL
            it.destination = mail
        })
    }.writeBuffer(this)

    /** A known login signs in with its password; another is unknown. */
    private fun loginFlow(req: Request): Reply {
        req.body.position(10) // client type, platform, version, partner id
        val login = req.wstring()
        val known = accounts.any { it.login == login }
        return reply(Message.MSG_LOGIN_FLOW_RESP, req.exchangeId) {
            put(if (known) FLOW_SUCCESS else FLOW_UNKNOWN_LOGIN)
            putString("") // redirect url
            putInt(0) // redirect port
            put(if (known) FlowType.ENTER_PASSWORD.value else FlowType.UNKNOWN.value)
            putCode("")
        }
    }

    /** A known login is sent a new password code by mail. */
    private fun passwordCode(req: Request): Reply {
        req.body.int // partner id
        val login = req.wstring()
        val known = accounts.any { it.login == login }
        return reply(Message.MSG_PASSWORD_CODE_RESP, req.exchangeId) {
            put(if (known) CODE_SUCCESS else CODE_BAD_REQUEST)
            putCode(if (known) login else "")
        }
    }

    /** The invitation code makes an account whose login is the e-mail; its password comes by mail. */
    private fun signUp(req: Request): Reply {
        req.body.position(6) // client type, platform, version
        req.wstring() // app instance
        val code = req.string()
        val firstName = req.wstring()
        val lastName = req.wstring()
        val mail = req.wstring()
        val result = when {
            code != INVITATION_CODE -> SIGN_UP_INVALID
            mail.isBlank() || accounts.any { it.login == mail } -> SIGN_UP_BAD_REQUEST
            else -> SIGN_UP_SUCCESS
        }
        if (result == SIGN_UP_SUCCESS) addAccount(mail, UUID.randomUUID().toString(), "$firstName $lastName")
        return reply(Message.MSG_SIGN_UP_RESP, req.exchangeId) {
            put(result)
            putWString(if (result == SIGN_UP_SUCCESS) mail else "")
            put(if (result == SIGN_UP_SUCCESS) FlowType.CREATE_PASSWORD.value else FlowType.UNKNOWN.value)
            putCode(if (result == SIGN_UP_SUCCESS) mail else "")
        }
    }

    /** A new login makes an account, logged in with the token answered; a blank or known one is refused. */
    private fun createUser(req: Request): Reply {
        req.body.position(10) // client type, platform, version, partner id
        val login = req.wstring()
        val password = req.wstring()
        val mail = req.wstring()
        val phone = req.wstring()
        val displayName = req.wstring()
        val result = when {
            login.isBlank() -> MsgCreateUserResp2.Result.BAD_REQUEST
            accounts.any { it.login == login } -> MsgCreateUserResp2.Result.ALREADY_EXIST
            else -> MsgCreateUserResp2.Result.SUCCESS
        }
        if (result == MsgCreateUserResp2.Result.SUCCESS) addAccount(login, password, displayName)
        val account = accounts.last().takeIf { result == MsgCreateUserResp2.Result.SUCCESS }
        account?.apply { mailAddress = mail; phoneNumber = phone; accessToken = UUID.randomUUID().toString() }
        return reply(Message.MSG_CREATE_USER_RESP2, req.exchangeId) {
            put(result.value)
            putInt(account?.userId ?: 0)
            putString(account?.accessToken ?: "")
            putTime(if (account != null) System.currentTimeMillis() + TOKEN_VALIDITY_MS else 0L) // token validity
            putTime(0L) // password validity: none
            putString("") // redirect url
            putInt(0) // redirect port
        }
    }

    /** The right current password is replaced by the new one, with a new token; a wrong one is refused. */
    private fun changePassword(session: Session, req: Request): Reply {
        val current = req.wstring()
        val new = req.wstring()
        val account = session.account?.takeIf { it.password == current }
        account?.apply { password = new; accessToken = UUID.randomUUID().toString() }
        return reply(Message.MSG_CHANGE_PASSWORD_RESP2, req.exchangeId) {
            put((if (account != null) MsgChangePasswordResp2.Result.SUCCESS else MsgChangePasswordResp2.Result.INVALID_PWD).value)
            putTime(0L) // password validity: none
            putString(account?.accessToken ?: "")
            putTime(if (account != null) System.currentTimeMillis() + TOKEN_VALIDITY_MS else 0L) // token validity
        }
    }

    /** The logged-in user's display name, phone number and mail address become the ones sent; the answer carries them. */
    private fun updateUser(session: Session, req: Request): Reply {
        val displayName = req.wstring()
        val phone = req.wstring()
        val mail = req.wstring()
        val account = session.account?.apply { this.displayName = displayName; phoneNumber = phone; mailAddress = mail }
        return reply(Message.MSG_UPDATE_USER_RESP, req.exchangeId) {
            put((if (account != null) MsgUpdateUserResp.Result.SUCCESS else MsgUpdateUserResp.Result.UNKNOWN_USER).value)
            putWString(account?.displayName ?: "")
            putWString(account?.phoneNumber ?: "")
            putWString(account?.mailAddress ?: "")
        }
    }

    /** The listed users become the user's angels: its alerts and incidents go to them in place of the angels' group. */
    private fun setPersonalAngels(session: Session, req: Request): Reply {
        val requestId = req.body.int
        val userId = req.body.int
        val angelIds = List(req.body.get().toInt() and 0xFF) { req.body.int }
        val user = accounts.firstOrNull { it.userId == userId }
        val result = when {
            session.account == null -> MsgPersonalAngelSetListResp.PERSONALANGEL_SETLIST_RESULT_UNAUTHORIZED
            user == null || angelIds.any { id -> accounts.none { it.userId == id } } -> MsgPersonalAngelSetListResp.PERSONALANGEL_SETLIST_RESULT_UNKNOWNUSER
            else -> MsgPersonalAngelSetListResp.PERSONALANGEL_SETLIST_RESULT_SUCCESS.also { user.personalAngels = angelIds }
        }
        return reply(Message.MSG_PERSONALANGEL_SETLIST_RESP, req.exchangeId) {
            putInt(requestId)
            putInt(userId)
            put(result)
        }
    }

    private fun registerKey(session: Session, req: Request): Reply {
        req.body.get() // platform
        val result = req.body.get()
        val key = if (result == 0.toByte()) req.wstring() else ""
        session.account?.regKey = key
        return reply(Message.MSG_REGKEY_RESP, req.exchangeId) {}
    }

    private fun communityList(session: Session, req: Request): Reply = reply(Message.MSG_GET_COMMLIST_RESP, req.exchangeId) {
        val account = session.account
        put(if (account != null) 1 else 0)
        if (account != null) {
            AttrCommunityMember().apply {
                communityId(AttrObjectId(COMMUNITY_ID, CHANGE_INC))
                userId(AttrObjectId(account.userId, CHANGE_INC))
                status(USER_STATUS_ACTIVE)
            }.writeBuffer(this)
        }
    }

    private fun securityRules(session: Session, req: Request): Reply = reply(Message.MSG_GET_SECURITYRULES_RESP_3, req.exchangeId) {
        val roles = session.account?.alertRoles ?: emptyList()
        putInt(roles.size) // alert rules
        roles.forEach { (role, group) ->
            AttrSecurityRole().apply {
                ruleObjectId = AttrObjectId(ALERT_RULE_ID, CHANGE_INC)
                groupObjectId = AttrObjectId(group, CHANGE_INC)
                userStatus = USER_STATUS_ACTIVE
                userRole = role
            }.writeBuffer(this)
        }
        val crisisIssuer = crisisRuleActionPlan.isNotEmpty() && roles.any { it.first == AlertGroupRole.ISSUER.value }
        putInt(if (crisisIssuer) 1 else 0) // crisis rules
        if (crisisIssuer) AttrSecurityRole().apply {
            ruleObjectId = AttrObjectId(CRISIS_RULE_ID, CHANGE_INC)
            groupObjectId = AttrObjectId(ISSUER_GROUP_ID, CHANGE_INC)
            userStatus = USER_STATUS_ACTIVE
            userRole = CrisisGroupRole.ISSUER.value
        }.writeBuffer(this)
        putInt(0) // incident rules
        putInt(0) // channel rules
    }

    /** Writes the object (type, id) in the layout its AttrDB class reads; false if there is none. */
    private fun ByteBuffer.putObject(type: Byte, id: Int): Boolean {
        when (type) {
            MessageIds.DB_OBJECT_COMMUNITY -> {
                if (id != COMMUNITY_ID) return false
                putWString("stand-in")
                putInt(0) // parent community
                putWString("Stand-in community")
                putWString("Community of the gateway stand-in")
            }
            MessageIds.DB_OBJECT_USER_2 -> {
                val user = accounts.firstOrNull { it.userId == id } ?: return false
                putWString(user.login)
                putWString(user.mailAddress)
                putWString(user.phoneNumber)
                putWString(user.displayName)
                putWString("") // customer id
                putWString("") // customer data
            }
            MessageIds.DB_OBJECT_GROUP -> {
                if (id != ISSUER_GROUP_ID && id != ANGEL_GROUP_ID) return false
                val name = if (id == ISSUER_GROUP_ID) "Protected users" else "Angels"
                putWString(name)
                putInt(COMMUNITY_ID)
                putWString(name)
            }
            MessageIds.DB_OBJECT_ALERTRULE_4 -> {
                if (id != ALERT_RULE_ID) return false
                putWString("stand-in alert rule")
                putEntity(COMMUNITY_ID, CHANGE_INC, ENTITY_COMMUNITY, "Stand-in community")
                putWString("Stand-in alert rule")
                putWString("Alerts go to the angels' group")
                putInt(2) // groups by role
                for ((role, group) in listOf(AlertGroupRole.ISSUER.value to ISSUER_GROUP_ID, AlertGroupRole.WORKING_HOUR_MANAGER.value to ANGEL_GROUP_ID)) {
                    put(role)
                    putInt(1)
                    putEntity(group, CHANGE_INC, ENTITY_GROUP, if (group == ISSUER_GROUP_ID) "Protected users" else "Angels")
                }
                repeat(4) { putEntity(0, 0, ENTITY_AREA, "") } // area (0: everywhere) and the three destination areas
                AttrObjectId(0, 0).writeBuffer(this) // calendar
                putWString("en")
                putInt(1) // priority
                putWString("") // category
                putInt(0) // qualifications
                // trigger modes, plan, summary, messages, forms, parameters 1 and 2
                listOf(alertRuleTriggerModes, "", "", "", "", alertRuleParameters, "{}").forEach { putWString(it) }
            }
            MessageIds.DB_OBJECT_CRISISRULE_4 -> {
                if (id != CRISIS_RULE_ID || crisisRuleActionPlan.isEmpty()) return false
                putWString("stand-in crisis rule")
                putEntity(COMMUNITY_ID, CHANGE_INC, ENTITY_COMMUNITY, "Stand-in community")
                putWString("Stand-in crisis rule")
                putWString("Crises of the stand-in community")
                putInt(0) // groups by role
                repeat(3) { putEntity(0, 0, ENTITY_AREA, "") } // source, manager and destination areas
                putInt(1) // priority
                putWString("") // category
                // action plan, summary, messages, sound configuration, parameters, forms
                listOf(crisisRuleActionPlan, "", "", "", "{}", "").forEach { putWString(it) }
            }
            else -> return false
        }
        return true
    }

    private fun dbObject(session: Session, req: Request): Reply {
        val type = req.body.get()
        req.body.get() // user language
        val id = req.body.int
        val objectBytes = ByteBuffer.allocate(MAX_BODY)
        val result = when {
            session.account == null -> DBOBJECT_UNAUTHORIZED
            objectBytes.putObject(type, id) -> DBOBJECT_SUCCESS
            else -> DBOBJECT_NOTEXISTING
        }
        return reply(Message.MSG_GET_DBOBJECT_RESP, req.exchangeId) {
            put(result)
            put(type)
            AttrObjectId(id, CHANGE_INC).writeBuffer(this)
            if (result == DBOBJECT_SUCCESS) {
                put(objectBytes.array(), 0, objectBytes.position())
                val metadata = when {
                    type == MessageIds.DB_OBJECT_ALERTRULE_4 && alertRuleIndoorLocation.isNotEmpty() -> Triple("METADATA_INDOOR_LOCATION", 1L, alertRuleIndoorLocation)
                    type == MessageIds.DB_OBJECT_COMMUNITY && communityTracksAlertRules -> Triple("COMMUNITY_ALERTRULE_TRACKING", 1L, "")
                    else -> null
                }
                put(if (metadata == null) 0 else 1) // metadata count
                metadata?.let { (name, value, text) -> putString(name); putLong(value); putWString(text) }
            }
        }
    }

    // ---------------------------------------------------------------- events

    /** Writes an event in AttrEventV2's layout. */
    private fun ByteBuffer.putEvent(event: EventRecord) {
        putLong(event.eventId)
        putTime(event.dateTime)
        putTime(0L) // validity: none
        putInt(event.type)
        AttrObjectId(event.userId, CHANGE_INC).writeBuffer(this)
        AttrObjectId(COMMUNITY_ID, CHANGE_INC).writeBuffer(this)
        putString(event.parameters)
        putTime(0L) // receive
        putTime(0L) // read
        putTime(0L) // unconcerned
        putInt(0) // deleted events
        putInt(event.medias.size)
        event.medias.forEach { id -> // in AttrMedia's layout
            val media = medias.getValue(id)
            putLong(id)
            putString(media.type)
            putInt(media.data.size)
            putString("")
            putTime(event.dateTime)
            putLong(0L) // thumbnail of
        }
    }

    private fun eventList(session: Session, req: Request): Reply {
        val from = req.body.long // next event to be acknowledged
        val upTo = req.body.long // last event id
        val pending = session.account?.events?.filter { it.eventId > from && it.eventId <= upTo } ?: emptyList()
        val page = pending.take(EVENT_PAGE)
        return reply(Message.MSG_EVENT_LIST_RESP_2, req.exchangeId) {
            putLong(upTo)
            put(if (pending.size <= EVENT_PAGE) 1 else 0) // end reached
            putInt(page.size)
            page.forEach { putEvent(it) }
        }
    }

    private fun acknowledgeEvents(session: Session, eventIds: List<Long>): Reply? {
        val account = session.account ?: return null
        eventIds.maxOrNull()?.let { if (it > account.lastAckedEventId) account.lastAckedEventId = it }
        return null
    }

    /** Keeps the event in each account's log, once an account, and sends it to the accounts' open sessions. */
    private fun publish(type: Int, issuer: Account, parameters: String, to: List<Account>, medias: List<Long> = emptyList()) {
        val now = System.currentTimeMillis()
        for (account in to.distinct()) {
            val event = EventRecord(++lastEventId, now, type, issuer.userId, parameters, medias)
            account.events += event
            sessions.filter { it.account === account }.forEach { session ->
                session.send(reply(Message.MSG_EVENT_NOTIF_IND_2, nextExchangeId.getAndIncrement(), DIRECTION_INDICATION) { putEvent(event) })
            }
        }
    }

    /** A remote SOS request for [login]'s device (sent by the angels' side), with the trigger mode the alert is to carry. */
    @Synchronized
    fun requestSos(login: String, triggerMode: Byte) {
        val account = accounts.first { it.login == login }
        publish(EVENT_SOS_REQUESTED, angels().firstOrNull() ?: account, "{\"triggerMode\":$triggerMode}", listOf(account))
    }

    /** [issuer]'s angels: those set for it, else the angels' group. */
    private fun angels(issuer: Account? = null): List<Account> = issuer?.personalAngels?.let { ids -> accounts.filter { it.userId in ids } }
        ?: accounts.filter { account -> account.alertRoles.any { it.first != AlertGroupRole.ISSUER.value } }

    // ---------------------------------------------------------------- alerts

    private fun startAlert(session: Session, req: Request): Reply? {
        val body = req.body
        val sosCtxId = body.long
        val dateTime = req.time()
        val triggerMode = body.get()
        body.int // geographic area
        val alertRuleId = body.int
        val location = AttrLocation().also { it.readBuffer(body) }.location
        val battery = body.get()
        val locationAvailability = body.get()
        val recordAudio = body.get()
        body.get() // exercise
        val interactionMode = body.get()
        val account = session.account
        val result = when {
            account == null -> SOS_START_UNAUTHORIZED
            alertRuleId != ALERT_RULE_ID || account.alertRoles.none { it.first == AlertGroupRole.ISSUER.value } -> SOS_START_NOALERTRULE
            else -> SOS_START_SUCCESS
        }
        val started = account != null && result == SOS_START_SUCCESS && sosCtxId !in alerts
        if (account != null && started) {
            val parameters = "{\"SOSctxId\":$sosCtxId,\"AlertRuleId\":$alertRuleId,\"TriggerMode\":$triggerMode,\"triggerMode\":$triggerMode," +
                "\"startDateTime\":${VeldaLiaAppContext.convertTimeFromLinuxToWindows(dateTime)},\"Latitude\":${location?.latitude ?: 0.0},\"Longitude\":${location?.longitude ?: 0.0}," +
                "\"Accuracy\":${location?.accuracy ?: 0f},\"Battery\":$battery,\"LocationAvailability\":$locationAvailability," +
                "\"RecordAudioPermissionGranted\":$recordAudio,\"interactionMode\":$interactionMode}"
            alerts[sosCtxId] = Alert(sosCtxId, account, dateTime, triggerMode, parameters, interactionMode)
        }
        session.send(reply(Message.MSG_SOS_START_RESP, req.exchangeId) {
            putLong(sosCtxId)
            put(result)
        })
        // the alert's start goes to the issuer's and the angels' event logs after the response
        alerts[sosCtxId]?.takeIf { started }?.let {
            publish(EVENT_ALERT_ONGOING, it.issuer, it.parameters, listOf(it.issuer) + angels(it.issuer))
        }
        return null
    }

    private fun alertFrame(session: Session, req: Request): Reply? {
        val sosCtxId = req.body.long
        val frame = AttrSOSFrame().also { it.readBuffer(req.body) }
        val alert = alerts[sosCtxId]
        val qualify = frame.sosFrameData as? AttrSOSQualify
        if (alert != null && qualify != null && session.account != null && session.account !== alert.issuer) {
            alert.receiverQualifications += session.account!!.userId to qualify.sOSQualifier()
            return null
        }
        if (alert != null && frame.sosFrameData is AttrSOSPresence && session.account != null && session.account !== alert.issuer) {
            if (session.account!!.userId !in alert.responders) joined(session.account!!, alert)
            return null
        }
        if (alert == null || session.account !== alert.issuer) {
            VeldaLiaLog.w("gateway stand-in: frame for an unknown alert $sosCtxId")
            return null
        }
        qualify?.let { alert.qualification = it.sOSQualifier(); alert.qualifiedAt = frame.sosFrameDateTime }
        frame.sosFrameIndoorLocation?.let { alert.beacons += it.attrBeacon.deviceId }
        frame.sosFrameLocation?.location?.let { alert.locations += it.latitude to it.longitude }
        forward(alert, frame)
        // Frames are numbered from 1: the last one received without a gap before it, and the first gap.
        var lastInOrder = 0
        while (alert.frames.containsKey(lastInOrder + 1)) lastInOrder++
        val missing = if (alert.frames.lastKey() > lastInOrder) lastInOrder + 1 else 0
        val answer = reply(Message.MSG_SOS_FRAME_RESP, req.exchangeId) {
            putLong(sosCtxId)
            putInt(lastInOrder)
            putInt(missing)
        }
        if (frame.sosFrameType == MessageIds.SOS_FRAME_ENDFRAME && !alert.ended) {
            alert.ended = true
            session.send(answer)
            val parameters = alert.parameters.dropLast(1) + ",\"TerminatingUserId\":${alert.issuer.userId}}"
            publish(EVENT_ALERT_TRANSMITTER_LEFT, alert.issuer, parameters, listOf(alert.issuer) + angels(alert.issuer))
            return null
        }
        return answer
    }

    /**
     * [account] responds to [alert]: the issuer's phone gets the alert's report (MsgSOSReportInd, AttrSOSReport V2):
     * the issuer's trigger mode and qualification, the frames received and each responder, present.
     */
    private fun joined(account: Account, alert: Alert) {
        alert.responders += account.userId
        val report = reply(Message.MSG_SOS_REPORT_IND, nextExchangeId.getAndIncrement(), DIRECTION_INDICATION) {
            putLong(alert.sosCtxId)
            putTime(System.currentTimeMillis())
            put(2) // report version
            AttrObjectId(alert.issuer.userId, CHANGE_INC).writeBuffer(this)
            put(alert.triggerMode)
            AttrLocation().writeBuffer(this)
            put(alert.qualification)
            putTime(alert.qualifiedAt)
            put(0) // end reason
            AttrObjectId(0, 0).writeBuffer(this) // end user
            putInt(alert.frames.size)
            putInt(0) // missing frames
            putInt(0) // performance counter
            put(alert.responders.size.toByte())
            alert.responders.forEach { userId ->
                put(1) // responder version
                AttrObjectId(userId, CHANGE_INC).writeBuffer(this)
                put(0) // qualifier
                putTime(0)
                put(1) // present
                putTime(System.currentTimeMillis())
            }
            putInt(0) // call state
            put(alert.interactionMode)
        }
        sessions.filter { it.account === alert.issuer }.forEach { it.send(report) }
    }

    /** Keeps the transmitter's [frame] of [alert] and passes it on to the sessions that follow the alert. */
    private fun forward(alert: Alert, frame: AttrSOSFrame) {
        alert.frames[frame.sosFrameGlobalId] = frame
        val indication = frameIndication(alert, frame)
        sessions.filter { alert.sosCtxId in it.followed }.forEach { it.send(indication) }
    }

    /** [frame] of [alert] in MsgSOSFrameInd's layout; no confirmation is asked. */
    private fun frameIndication(alert: Alert, frame: AttrSOSFrame) = reply(Message.MSG_SOS_FRAME_IND, nextExchangeId.getAndIncrement(), DIRECTION_INDICATION) {
        putLong(alert.sosCtxId)
        putInt(0) // register context
        put(0) // finished
        putInt(alert.frames.lastKey()) // last frame received
        putInt(0) // transaction
        put(0) // confirmation expected
        frame.writeBuffer(this)
    }

    /**
     * A text sent during an alert (MsgSDSReq) goes as an SDS event, in the parameters the SDK's SDS reads, to its sender,
     * the alert's issuer and its angels; the sender's copy tells its phone the text was delivered.
     */
    private fun alertText(session: Session, req: Request): Reply {
        val localId = req.body.int
        req.time()
        val type = req.body.int
        val crisisCtxId = req.body.long
        val content = req.wstring()
        if (crisisCtxId != 0L) crisisTexts += crisisCtxId to content
        req.body.get() // area selector
        repeat(req.body.get().toInt() and 0xFF) { req.body.int } // areas
        val sosCtxId = req.body.long
        val sender = session.account
        val alert = alerts[sosCtxId]
        val event = if (sender != null && alert != null) {
            val parameters = "{\"sosCtxId\":$sosCtxId,\"sdsLocalId\":$localId,\"sdsType\":$type,\"sdsContent\":${VeldaLiaJson.toJson(content)}}"
            publish(MessageIds.EVENT_TYPE_SDS, sender, parameters, listOf(sender, alert.issuer) + angels(alert.issuer))
            sender.events.last()
        } else null
        return reply(Message.MSG_SDS_RESP, req.exchangeId) {
            putInt(localId)
            put(if (event != null) RESULT_SUCCESS else RESULT_REFUSED)
            putLong(event?.eventId ?: 0L)
            putLong(0L) // crisis
            putLong(sosCtxId)
            putInt(0) // channel rule
            putLong(0L) // incident
        }
    }

    /** The audio of an alert is sent to its issuer alone; the stand-in keeps the address it would go to. */
    private fun sendAudioByEMail(session: Session, req: Request): Reply {
        val alertId = req.body.long
        val address = req.wstring()
        val alert = alerts[alertId]
        val result = when {
            alert == null -> MsgSOSSendAlertAudioByEMailResp.SEND_ALERT_AUDIO_BY_EMAIL_RESULT_UNKNOWNCTX
            session.account !== alert.issuer -> MsgSOSSendAlertAudioByEMailResp.SEND_ALERT_AUDIO_BY_EMAIL_RESULT_UNAUTHORIZED
            else -> MsgSOSSendAlertAudioByEMailResp.SEND_ALERT_AUDIO_BY_EMAIL_RESULT_SUCCESS.also { audioMails += alertId to address }
        }
        return reply(Message.MSG_SOS_SEND_ALERT_AUDIO_BY_EMAIL_RESP, req.exchangeId) {
            putLong(alertId)
            put(result)
        }
    }

    // ---------------------------------------------------------------- push-to-talk

    /**
     * A talk to an alert's originator is granted while that alert goes on, a voice memo to any
     * logged-in user; the grant carries a new transmission context id.
     */
    private fun grantTransmission(session: Session, req: Request): Reply? {
        val contextId = req.body.long
        req.body.int // channel
        val type = PttType.fromValue(req.body.get().toInt())
        val account = session.account
        val result = when {
            account == null -> MsgTxOnResp2.TX_RESULT_UNAUTHORIZED
            type == PttType.TX_TYPE_VOICE_MEMO -> MsgTxOnResp2.TX_RESULT_SUCCESS
            type == PttType.TX_TYPE_SOS_TO_ORIGINATOR_TX && alerts[contextId]?.ended == false -> MsgTxOnResp2.TX_RESULT_SUCCESS
            else -> MsgTxOnResp2.TX_RESULT_UNKNOWNDEST
        }
        val txContextId = if (result == MsgTxOnResp2.TX_RESULT_SUCCESS) nextExchangeId.getAndIncrement().toLong() else 0L
        val answer = reply(Message.MSG_TX_ON_RESP2, req.exchangeId) {
            putLong(txContextId)
            put(result)
        }
        if (account == null || txContextId == 0L) return answer
        session.send(answer)
        transmissions[txContextId] = Transmission(account, alerts[contextId].takeIf { type == PttType.TX_TYPE_SOS_TO_ORIGINATOR_TX })
        toOriginator(txContextId, Message.MSG_TX_ON_IND2) {
            putLong(txContextId)
            putLong(contextId)
            putInt(0) // channel
            put(type.value.toByte())
            putTime(System.currentTimeMillis())
        }
        return null
    }

    /** Sends the indication to the sessions of the originator of the alert that [txContextId] talks to. */
    private fun toOriginator(txContextId: Long, message: Message, write: ByteBuffer.() -> Unit) {
        val originator = transmissions[txContextId]?.alert?.issuer ?: return
        val indication = reply(message, nextExchangeId.getAndIncrement(), DIRECTION_INDICATION, write)
        sessions.filter { it.account === originator }.forEach { it.send(indication) }
    }

    private fun endedTo(txContextId: Long) = toOriginator(txContextId, Message.MSG_TX_OFF_IND2) {
        putLong(txContextId)
        put(MsgTxOffReq2.Tx_OFF_REASON_USER_RELEASE)
    }

    /**
     * [login]'s phone talks to the originator of alert [sosCtxId] as its PTT button does once granted:
     * [opusFrames] sent in the SDK's frame layout (TxContextPTT's), then the end. Returns the talk's context id.
     */
    @Synchronized
    fun talkToOriginator(login: String, sosCtxId: Long, opusFrames: List<ByteArray>): Long {
        val txContextId = nextExchangeId.getAndIncrement().toLong()
        transmissions[txContextId] = Transmission(accounts.first { it.login == login }, alerts.getValue(sosCtxId))
        toOriginator(txContextId, Message.MSG_TX_ON_IND2) {
            putLong(txContextId)
            putLong(sosCtxId)
            putInt(0) // channel
            put(PttType.TX_TYPE_SOS_TO_ORIGINATOR_TX.value.toByte())
            putTime(System.currentTimeMillis())
        }
        opusFrames.forEachIndexed { index, data ->
            val audio = AttrAudioFrame().apply { codec = Codec.OPUS_LOW_DELAY; audioFrame = data; ctxId = txContextId }
            val frame = AttrFrame().apply { frameId(index + 1); frameDateTime(System.currentTimeMillis()); sosFrameType(AUDIO_FRAME); sosFrameData(audio) }
            val request = MsgTxFrameReq().apply { contextId(txContextId); frameId(index + 1); frame(frame) }
            transmissions.getValue(txContextId).frameIds += index + 1
            toOriginator(txContextId, Message.MSG_TX_FRAME_IND) { request.writeBuffer(this) }
        }
        transmissions.getValue(txContextId).ended = true
        endedTo(txContextId)
        return txContextId
    }

    /** The sender ends its transmission; the answer counts the frames the stand-in received (no receiver listens here). */
    private fun endTransmission(session: Session, req: Request): Reply {
        val txContextId = req.body.long
        val transmission = transmissions[txContextId]?.takeIf { it.sender === session.account }
        transmission?.ended = true
        if (transmission != null) endedTo(txContextId)
        return reply(Message.MSG_TX_OFF_RESP, req.exchangeId) {
            putLong(txContextId)
            put(if (transmission != null) MsgTxOffResp.TX_OFF_RESP_SUCCESS else MsgTxOffResp.TX_OFF_RESP_UNKNOWN_CTX)
            putInt(transmission?.frameIds?.lastOrNull() ?: 0) // latest frame id
            putInt(transmission?.frameIds?.size ?: 0)
            putInt(0) // first receiver's latest frame id
            putInt(0) // first receiver's frame count
            putInt(0) // receivers
        }
    }

    // ---------------------------------------------------------------- checkpoints and incidents

    /** A known code under the alert rule answers the checkpoint's text and configuration. */
    private fun checkpoint(session: Session, req: Request): Reply {
        req.body.int // sequence id
        val alertRuleId = req.body.int
        req.time()
        val checkpoint = checkpoints[req.string()]
        val result = when {
            session.account == null || alertRuleId != ALERT_RULE_ID -> CHECKPOINT_BAD_REQUEST
            checkpoint == null -> CHECKPOINT_INVALID
            else -> CHECKPOINT_SUCCESS
        }
        return reply(Message.MSG_CHECKPOINT_RESP, req.exchangeId) {
            put(result)
            putWString(checkpoint?.title ?: "")
            putWString(checkpoint?.description ?: "")
            putInt(COMMUNITY_ID)
            putString(checkpoint?.configuration ?: "")
        }
    }

    /** An incident under the incident rule, with a JSON content and complete medias, is kept and goes to the
     * issuer's and the angels' event logs with its medias, after the response. */
    private fun createIncident(session: Session, req: Request): Reply? {
        val localId = req.body.long
        req.time()
        val ruleId = req.body.int
        AttrLocation().readBuffer(req.body)
        val content = req.wstring()
        val attached = List(req.body.int) { req.body.long }
        val crisisId = req.body.long
        val result = when {
            session.account == null -> INCIDENT_UNAUTHORIZED
            ruleId != INCIDENT_RULE_ID -> INCIDENT_NO_RULE
            !content.trimStart().startsWith("{") -> INCIDENT_INVALID_CONTENT
            attached.any { medias[it]?.let { media -> media.received == media.data.size } != true } -> INCIDENT_FILE_ERROR
            else -> RESULT_SUCCESS
        }
        if (result == RESULT_SUCCESS) incidents += content to attached
        session.send(reply(Message.MSG_INCIDENT_CREATE_RESP, req.exchangeId) {
            putLong(localId)
            put(result)
            putLong(crisisId)
        })
        val issuer = session.account
        if (result == RESULT_SUCCESS && issuer != null) {
            publish(EVENT_INCIDENT, issuer, "{\"IncidentRuleId\":$ruleId}", listOf(issuer) + angels(issuer), attached)
        }
        return null
    }

    /** A text memo with complete medias is kept with the incidents. */
    private fun createTextMemo(session: Session, req: Request): Reply {
        req.time()
        AttrLocation().readBuffer(req.body)
        val content = req.wstring()
        val attached = List(req.body.int) { req.body.long }
        val result = when {
            session.account == null -> MsgSosCreateTextMemoResp.Result.UNAUTHORIZED
            attached.any { medias[it]?.let { media -> media.received == media.data.size } != true } -> MsgSosCreateTextMemoResp.Result.FILE_ERROR
            else -> MsgSosCreateTextMemoResp.Result.SUCCESS
        }
        if (result == MsgSosCreateTextMemoResp.Result.SUCCESS) incidents += content to attached
        return reply(Message.MSG_SOS_CREATE_TEXT_MEMO_RESP, req.exchangeId) { put(result.value) }
    }

    // ---------------------------------------------------------------- medias

    /** A new media of the given size gets an id; its bytes come in chunks of at most MEDIA_CHUNK. */
    private fun createUpload(session: Session, req: Request): Reply {
        val size = req.body.int
        val type = req.string()
        val result = when {
            session.account == null -> UPLOAD_INTERNAL_ERROR
            size <= 0 -> UPLOAD_INVALID_SIZE
            else -> UPLOAD_SUCCESS
        }
        val mediaId = if (result == UPLOAD_SUCCESS) ++lastMediaId else 0L
        if (result == UPLOAD_SUCCESS) medias[mediaId] = Media(type, ByteArray(size))
        return reply(Message.MSG_EVENT_MEDIA_UPLOAD_CREATE_RESP, req.exchangeId) {
            put(result)
            putLong(mediaId)
            putInt(MEDIA_CHUNK)
        }
    }

    /** Each chunk must follow the previous one; the answer tells the next offset and what is still missing. */
    private fun uploadData(req: Request): Reply {
        val mediaId = req.body.long
        val offset = req.body.int
        val size = req.body.int
        val media = medias[mediaId]
        val result = when {
            media == null -> DATA_UNKNOWN_CONTEXT
            size > MEDIA_CHUNK || offset + size > media.data.size -> DATA_CHUNK_TOO_LARGE
            offset != media.received -> DATA_WRONG_OFFSET
            else -> DATA_SUCCESS
        }
        if (media != null && result == DATA_SUCCESS) {
            req.body.get(media.data, offset, size)
            media.received += size
        }
        return reply(Message.MSG_EVENT_MEDIA_UPLOAD_DATA_RESP, req.exchangeId) {
            put(result)
            putLong(mediaId)
            putInt(media?.received ?: 0)
            putInt(media?.let { it.data.size - it.received } ?: 0)
        }
    }

    /** A complete media is sent from the asked offset, one chunk an indication, each confirmed before the next. */
    private fun downloadMedia(session: Session, req: Request): Reply? {
        val eventId = req.body.long
        val mediaId = req.body.long
        val offset = req.body.int
        val media = medias[mediaId]?.takeIf { it.received == it.data.size }
        val result = when {
            session.account == null || media == null -> MEDIA_NOT_EXISTING
            offset > media.data.size -> MEDIA_INVALID_OFFSET
            offset == media.data.size -> MEDIA_COMPLETE
            else -> MEDIA_SUCCESS
        }
        val download = if (result == MEDIA_SUCCESS) Download(eventId, mediaId, media!!).also { it.offset = offset } else null
        val contextId = download?.let { nextExchangeId.getAndIncrement().also { id -> downloads[id] = it } } ?: 0
        session.send(reply(Message.MSG_EVENT_MEDIA_RESP_2, req.exchangeId) {
            putLong(eventId)
            putLong(mediaId)
            putInt(offset)
            put(result)
            putInt(contextId)
            putInt(media?.data?.size ?: 0)
        })
        download?.let { sendChunk(session, it) }
        return null
    }

    private fun sendChunk(session: Session, download: Download) {
        val contextId = downloads.entries.first { it.value === download }.key
        val size = minOf(MEDIA_CHUNK, download.media.data.size - download.offset)
        if (size <= 0) {
            downloads.remove(contextId)
            return
        }
        session.send(reply(Message.MSG_EVENT_MEDIA_IND_2, nextExchangeId.getAndIncrement(), DIRECTION_INDICATION) {
            putInt(contextId)
            putLong(download.eventId)
            putLong(download.mediaId)
            putInt(++download.messageId)
            putInt(download.offset)
            putInt(size)
            put(download.media.data, download.offset, size)
        })
        download.offset += size
    }

    /**
     * A receiver's phone registered with its frames (FULL) follows the alert: it is sent the frames after the last it holds, then
     * each new one. The issuer's own phone, which registers too, is not sent back the frames it sends.
     */
    private fun registerToAlert(session: Session, req: Request): Reply? {
        val sosCtxId = req.body.long
        val registerCtxId = req.body.int
        val lastFrameId = req.body.int
        val alert = alerts[sosCtxId]?.takeIf { session.account != null }
        session.send(reply(Message.MSG_SOS_REGISTER_RESP, req.exchangeId) {
            putLong(sosCtxId)
            putInt(registerCtxId)
            put(if (alert != null) RESULT_SUCCESS else RESULT_REFUSED)
        })
        if (alert == null || session.account === alert.issuer || req.body.get() != MsgSOSRegisterReq.RegisterType.FULL.value) {
            session.followed -= sosCtxId
            return null
        }
        session.followed += sosCtxId
        alert.frames.tailMap(lastFrameId + 1).values.forEach { session.send(frameIndication(alert, it)) }
        return null
    }
}
