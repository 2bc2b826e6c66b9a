/*
 * Drives the gateway client through a main-looper handler against a GatewayStandIn on localhost.
 * Each test connects, sends through the handler, RxGateway or a SingleServerRequest, and reads the
 * answers from the listener's record. The handler's listener only appends incoming messages and
 * status changes to two lists, which waitFor checks and reply<T>() consumes. setUp fetches the
 * manager before registering the handler. tearDown disconnects and waits for the disconnected
 * status before deregistering, so each test starts from a disconnected client.
 */
package com.veldalia.gtwinterface

import android.app.Application
import android.os.Looper
import app.testing.SdkSession
import app.testing.waitFor
import com.veldalia.gtwinterface.GatewayClientManager.GatewayClientStatus
import com.veldalia.gtwinterface.attrs.AttrDBUserV2
import com.veldalia.gtwinterface.messages.connection.MsgAuthenticationReq
import com.veldalia.gtwinterface.messages.connection.MsgAuthenticationResp
import com.veldalia.gtwinterface.messages.connection.MsgLoginReq2
import com.veldalia.gtwinterface.messages.connection.MsgLoginResp2
import com.veldalia.gtwinterface.messages.team.MsgGetDBObjectReq
import com.veldalia.gtwinterface.messages.team.MsgGetDBObjectResp
import com.veldalia.gtwinterface.messages.team.MsgGetMySecurityRulesReq3
import com.veldalia.gtwinterface.messages.team.MsgGetMySecurityRulesResp3
import com.veldalia.settings.VeldaLiaSettingsProxy
import gateway.GatewayStandIn
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.io.FileInputStream
import java.security.KeyStore
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLServerSocket
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The SDK's gateway client (manager, handler, RxGateway, one-shot request) against the gateway stand-in over TLS. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class GatewayClientTest {

    @get:Rule
    val sdk = SdkSession()
    /**
     * Delegates to the mutable sdk.gateway property, so an assignment here replaces the session's
     * gateway, as the reconnect test does with its restarted instance.
     */
    private var gateway by sdk::gateway
    /**
     * Status changes in arrival order; nothing clears it within a test, which lets the reconnect
     * test count the connected entries.
     */
    private val statuses = CopyOnWriteArrayList<GatewayClientStatus>()
    /**
     * Incoming messages not yet consumed by reply(). Copy-on-write lists let the test thread scan
     * while listener callbacks append.
     */
    private val received = CopyOnWriteArrayList<GatewayClientMessage>()
    /**
     * Built lazily on its first access in setUp and bound to the main looper; every service in
     * MessageIds.Service is registered so answers of any service reach the listener.
     */
    private val handler by lazy {
        GatewayClientHandler(Looper.getMainLooper()).apply {
            mapCallbackInterface(object : IGatewayClientListener {
                override fun onGtwMessageReceived(msg: GatewayClientMessage) { received += msg }
                override fun onGtwStatusChanged(status: GatewayClientStatus) { statuses += status }
            })
            MessageIds.Service.values().forEach { registerMsgService(it) }
        }
    }

    @Before
    fun setUp() {
        // The returned manager is discarded; the call only makes get() run before the handler
        // registers.
        GatewayClientManager.get()
        handler.registerHandler()
    }

    @After
    fun tearDown() {
        // Waiting for the disconnected status before deregistering keeps the next test's connect
        // from meeting a client that is still shutting down.
        handler.disconnect()
        waitFor { GatewayClientManager.get().status == GatewayClientStatus.disconnected }
        handler.deregisterHandler()
    }

    /**
     * Takes the oldest recorded message of type T and removes it, so repeated requests of one type
     * each get their own answer. In the refusal test the three authentications consume, in order,
     * the BAD_CREDENTIALS reply, then the first SUCCESS reply, then the second.
     */
    private inline fun <reified T : GatewayClientMessage> reply(): T {
        waitFor { received.any { it is T } }
        return received.first { it is T }.also { received.remove(it) } as T
    }

    private fun connect() {
        // the previous test's socket thread may still be ending
        waitFor { handler.connect("127.0.0.1", gateway.port) }
        // The handler's return value is not enough here; the test goes on only once the listener
        // has reported the connected status.
        waitFor { statuses.contains(GatewayClientStatus.connected) }
    }

    private fun authenticate(login: String, password: String): MsgAuthenticationResp {
        handler.sendMessage(MsgAuthenticationReq().also { it.login = login; it.pwd = password })
        return reply()
    }

    @Test
    fun connectsLogsInAndFetchesWhatTheReadyStateNeeds() {
        connect()
        val auth = authenticate(GatewayStandIn.DEFAULT_LOGIN, GatewayStandIn.DEFAULT_PASSWORD)
        assertEquals(MsgAuthenticationResp.Result.SUCCESS, auth.result)
        // The validity is an epoch-millisecond time that must lie after the test's wall clock.
        assertTrue(auth.accessTokenValidityDateTime > System.currentTimeMillis())

        // Logs in with the token of the authentication just made, the latest one issued.
        handler.sendMessage(MsgLoginReq2().also { it.login = GatewayStandIn.DEFAULT_LOGIN; it.accessToken = auth.accessToken })
        val login = reply<MsgLoginResp2>()
        assertEquals(MsgLoginResp2.LoginResult.SUCCESS, login.loginResult)
        assertEquals(GatewayStandIn.COMMUNITY_ID, login.primaryCommunityId.objectDbId())

        handler.sendMessage(MsgGetMySecurityRulesReq3())
        val rules = reply<MsgGetMySecurityRulesResp3>()
        // single() also checks that exactly one alert rule is reported for the user.
        assertEquals(GatewayStandIn.ALERT_RULE_ID, rules.alertRulesList().single().ruleObjectId.objectDbId())
        assertTrue(rules.alertRulesList().single().isUserActive)

        // request/response matched on the exchange id, as the SDK's DB object cache asks
        val request = MsgGetDBObjectReq().apply { objectType(MessageIds.DB_OBJECT_USER_2); objectId(login.userId.objectDbId()) }
        var user: MsgGetDBObjectResp? = null
        // The subscription callback stores the answer asynchronously, so the test thread waits for
        // the field to be set.
        RxGateway.sendRequest(request, MsgGetDBObjectResp::class.java).subscribe { resp -> user = resp }
        waitFor { user != null }
        assertEquals(MsgGetDBObjectResp.GETDBOBJECT_RESULT_SUCCESS, user!!.result())
        // The cast holds because the request asked for DB_OBJECT_USER_2.
        assertEquals(GatewayStandIn.DEFAULT_LOGIN, (user!!.objectData() as AttrDBUserV2).login())
    }

    @Test
    fun wrongCredentialsAndAStaleTokenAreRefused() {
        connect()
        assertEquals(MsgAuthenticationResp.Result.BAD_CREDENTIALS, authenticate(GatewayStandIn.DEFAULT_LOGIN, "wrong").result)
        // Two successful authentications in a row: the second issues a new token, leaving the
        // first stale for the login below.
        val first = authenticate(GatewayStandIn.DEFAULT_LOGIN, GatewayStandIn.DEFAULT_PASSWORD).accessToken
        authenticate(GatewayStandIn.DEFAULT_LOGIN, GatewayStandIn.DEFAULT_PASSWORD)
        handler.sendMessage(MsgLoginReq2().also { it.login = GatewayStandIn.DEFAULT_LOGIN; it.accessToken = first })
        assertEquals(MsgLoginResp2.LoginResult.BAD_TOKEN, reply<MsgLoginResp2>().loginResult)
        // nothing answers a request the client sends while unauthenticated
        handler.sendMessage(MsgGetDBObjectReq().apply { objectType(MessageIds.DB_OBJECT_COMMUNITY); objectId(GatewayStandIn.COMMUNITY_ID) })
        assertEquals(MsgGetDBObjectResp.GETDBOBJECT_RESULT_UNAUTHORIZED, reply<MsgGetDBObjectResp>().result())
    }

    @Test
    fun aLostGatewayIsReportedAndMessagesAreRefusedUntilReconnected() {
        connect()
        gateway.close()
        waitFor { statuses.contains(GatewayClientStatus.connectionLost) }
        // a request that may not wait in the queue is refused while not connected
        assertTrue(!handler.sendMessage(MsgGetMySecurityRulesReq3()))
        // Reusing the same port lets the client reconnect to the new gateway on its own; no
        // connect() call follows.
        gateway = GatewayStandIn.start(gateway.port)
        // Two connected entries: one from connect() and one from the automatic reconnection.
        waitFor { statuses.count { it == GatewayClientStatus.connected } == 2 }
    }

    /**
     * Runs one request and returns the result with the message from the first callback; later
     * callbacks are ignored. The latch bounds the wait to ten seconds and fails the test if no
     * callback comes.
     */
    private fun oneShot(message: GatewayClientMessage): Pair<SingleServerRequest.Result, GatewayClientMessage> {
        val done = CountDownLatch(1)
        var outcome: Pair<SingleServerRequest.Result, GatewayClientMessage>? = null
        SingleServerRequest(object : ISingleServerRequestListener {
            override fun onResponse(result: SingleServerRequest.Result, gatewayClientMessage: GatewayClientMessage) {
                if (outcome == null) outcome = result to gatewayClientMessage
                done.countDown()
            }
        }, message).start()
        assertTrue(done.await(10, TimeUnit.SECONDS))
        return outcome!!
    }

    @Test
    fun aOneShotRequestGetsItsAnswerOrReportsTheLostConnection() {
        val auth = MsgAuthenticationReq().also { it.login = GatewayStandIn.DEFAULT_LOGIN; it.pwd = GatewayStandIn.DEFAULT_PASSWORD }
        // No connect() is made in this test, yet the one-shot request still reaches the gateway.
        val (result, answer) = oneShot(auth)
        assertEquals(SingleServerRequest.Result.SUCCESS, result)
        assertEquals(MsgAuthenticationResp.Result.SUCCESS, (answer as MsgAuthenticationResp).result)

        // a server that hangs up without answering
        val keys = KeyStore.getInstance("PKCS12").apply {
            FileInputStream(System.getProperty("gateway.keystore")).use { load(it, "standin".toCharArray()) }
        }
        val tls = SSLContext.getInstance("TLS").apply {
            init(KeyManagerFactory.getInstance("SunX509").apply { init(keys, "standin".toCharArray()) }.keyManagers, null, null)
        }
        // Port 0 lets the system pick a free port, read back below through localPort.
        val server = tls.serverSocketFactory.createServerSocket(0) as SSLServerSocket
        gateway.close()
        // Accepts one connection, reads from it once and closes it through use, never writing an
        // answer.
        val hangUp = Thread {
            server.accept().use { it.getInputStream().read(ByteArray(22)) }
        }.apply { start() }
        // Points the server port setting at the silent server, so the next one-shot request
        // connects there.
        VeldaLiaSettingsProxy.serverPort(server.localPort.toString())
        assertEquals(SingleServerRequest.Result.CONNECTION_LOST, oneShot(auth).first)
        // Joining before closing lets the accepting thread finish with its socket first.
        hangUp.join()
        server.close()
        // Starts a new gateway so the session holds a running one again after the old one was
        // closed.
        gateway = GatewayStandIn.start()
    }
}
