/*
 * Exercises IdentityHandler's three requests (login flow, reset-password code and sign-up), with
 * the login taken from the settings proxy before each request. The listener turns each callback
 * into a small list of the values the test checks. answer() clears that record, runs one request
 * and waits for exactly one such list. The gateway is read through the session on each access, so
 * a test can close it, or make it split its answers, before asking.
 */
package com.veldalia.identity

import android.app.Application
import app.testing.SdkSession
import app.testing.waitFor
import com.veldalia.gtwinterface.enums.FlowType
import com.veldalia.identity.IdentityManager.LoginResult
import com.veldalia.identity.IdentityManager.PasswordResult
import com.veldalia.identity.IdentityManager.SignUpResult
import com.veldalia.settings.VeldaLiaSettingsProxy
import gateway.GatewayStandIn
import java.util.concurrent.CopyOnWriteArrayList
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The SDK's identity flows (login flow, password code, sign-up) through IdentityHandler against the gateway stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class IdentityTest {

    @get:Rule
    val sdk = SdkSession()
    private val gateway get() = sdk.gateway
    /**
     * One entry per callback. A login flow gives [result, flowType]. A password code gives
     * [result, code length, channel values]. A sign-up gives [result, flowType, channel values].
     */
    private val answers = CopyOnWriteArrayList<List<Any?>>()
    private val handler = IdentityHandler()

    @Before
    fun setUp() {
        // Gives the test package a versionName through the Robolectric shadow before the handler
        // is used.
        shadowOf(RuntimeEnvironment.getApplication().packageManager)
            .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().packageName).versionName = "1.0"
        handler.mapCallbackInterface(object : IIdentityListener {
            override fun onLoginFlowResponse(result: LoginResult, flowType: FlowType, type: Byte, channelList: List<*>, characterLength: Byte) {
                answers += listOf(result, flowType)
            }
            override fun onPasswordCodeResponse(result: PasswordResult, type: Byte, channelList: List<*>, characterLength: Byte) {
                // Channels arrive as pairs and only their second values are kept, which the tests
                // compare with mail addresses.
                answers += listOf(result, characterLength, channelList.map { (it as Pair<*, *>).second })
            }
            override fun onSignUpResult(result: SignUpResult, flowType: FlowType, type: Byte, channelList: List<*>, characterLength: Byte) {
                answers += listOf(result, flowType, channelList.map { (it as Pair<*, *>).second })
            }
        })
        handler.registerHandler()
    }

    @After
    fun tearDown() = handler.deregisterHandler()

    /**
     * single() fails if more than one callback had been recorded when the wait ended.
     */
    private fun answer(ask: () -> Unit): List<Any?> {
        answers.clear()
        ask()
        waitFor { answers.isNotEmpty() }
        return answers.single()
    }

    @Test
    fun aKnownLoginIsAskedItsPasswordAndAnUnknownOneIsRefused() {
        // The login flow is asked for the login stored in settings, so the setting is changed
        // between the two requests.
        VeldaLiaSettingsProxy.login(GatewayStandIn.DEFAULT_LOGIN)
        assertEquals(listOf(LoginResult.SUCCESS, FlowType.ENTER_PASSWORD), answer { handler.getLoginFlow() })
        VeldaLiaSettingsProxy.login("nobody@example.org")
        assertEquals(listOf(LoginResult.UNKNOWN_LOGIN, FlowType.UNKNOWN), answer { handler.getLoginFlow() })
    }

    @Test
    fun anAnswerThatArrivesInTwoPiecesIsReadWhole() {
        // Each answer now comes in two pieces; expecting the same result as for a whole answer
        // checks that the client reassembles them.
        gateway.splitAnswers = true
        VeldaLiaSettingsProxy.login(GatewayStandIn.DEFAULT_LOGIN)
        assertEquals(listOf(LoginResult.SUCCESS, FlowType.ENTER_PASSWORD), answer { handler.getLoginFlow() })
    }

    @Test
    fun aPasswordCodeGoesToTheUsersMailAndNotForAnUnknownLogin() {
        VeldaLiaSettingsProxy.login(GatewayStandIn.DEFAULT_LOGIN)
        // Expects a code of 6 characters, sent to one channel whose value is the user's login
        // mail.
        assertEquals(listOf(PasswordResult.SUCCESS, 6.toByte(), listOf(GatewayStandIn.DEFAULT_LOGIN)), answer { handler.getResetPasswordCode() })
        VeldaLiaSettingsProxy.login("nobody@example.org")
        assertEquals(PasswordResult.BAD_REQUEST, answer { handler.getResetPasswordCode() }[0])
    }

    @Test
    fun signingUpWithTheInvitationCodeMakesTheMailTheLoginAndAWrongCodeChangesNothing() {
        // Starting from an empty login lets the check below show that a refused sign-up leaves the
        // setting untouched.
        VeldaLiaSettingsProxy.login("")
        assertEquals(SignUpResult.INVALID, answer { handler.signUp("WRONG", "Ann", "Lee", "ann@example.org", "+33600000000") }[0])
        assertEquals("", VeldaLiaSettingsProxy.login())

        val signedUp = answer { handler.signUp(GatewayStandIn.INVITATION_CODE, "Ann", "Lee", "ann@example.org", "+33600000000") }
        assertEquals(listOf(SignUpResult.SUCCESS, FlowType.CREATE_PASSWORD, listOf("ann@example.org")), signedUp)
        // A successful sign-up stores the mail as the login, which the next login flow request
        // then uses.
        assertEquals("ann@example.org", VeldaLiaSettingsProxy.login())
        // the new account now has a login flow
        assertEquals(LoginResult.SUCCESS, answer { handler.getLoginFlow() }[0])
        // the same mail cannot sign up twice
        assertEquals(SignUpResult.UNKNOWN, answer { handler.signUp(GatewayStandIn.INVITATION_CODE, "Ann", "Lee", "ann@example.org", "") }[0])
    }

    @Test
    fun anUnreachableGatewayAnswersTheLoginFlowWithAnError() {
        // Closing the gateway first makes the request's connection attempt itself fail.
        gateway.close()
        VeldaLiaSettingsProxy.login(GatewayStandIn.DEFAULT_LOGIN)
        // the socket's error comes back as the request's result
        assertEquals(LoginResult.UNKNOWN_ERROR, answer { handler.getLoginFlow() }[0])
    }
}
