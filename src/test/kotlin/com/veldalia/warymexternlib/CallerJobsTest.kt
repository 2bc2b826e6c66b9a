package com.veldalia.warymexternlib

import app.testing.AppStartRunner
import app.testing.SdkSession
import app.testing.appGraph
import app.testing.call
import app.testing.connectAlertUser
import app.testing.recorder
import app.testing.waitFor
import com.veldalia.gtwinterface.GatewayClientHandler
import com.veldalia.gtwinterface.GatewayClientManager.GatewayClientStatus
import com.veldalia.gtwinterface.messages.AbsMsgResp
import com.veldalia.gtwinterface.messages.textmemo.MsgSosCreateTextMemoResp
import com.veldalia.incidentmgr.Incident
import com.veldalia.incidentmgr.IncidentForm
import com.veldalia.incidentmgr.IncidentManager
import com.veldalia.localdbmgr.LocalDBHandler
import com.veldalia.settings.VeldaLiaSettingsProxy
import com.veldalia.state.state.SystemState
import com.veldalia.state.statemgr.SystemStateHandler
import fr.sytabex.app_elles.core.android.AppEllesApplication
import gateway.GatewayStandIn
import java.util.concurrent.CopyOnWriteArrayList
import listeners.VeldaLiaCoreListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/**
 * The SDK's jobs for its callers on the program's start: the app's alert service activates the SDK (and connects its
 * user), then VeldaLiaCore's account calls and an incident's text memo are answered by the gateway stand-in.
 */
@RunWith(AppStartRunner::class)
@Config(application = AppEllesApplication::class)
class CallerJobsTest {

    @get:Rule
    val sdk = SdkSession()
    private val gateway get() = sdk.gateway
    /**
     * The alert service comes from the app graph, and the core is the service's own VeldaLiaCore,
     * so calls go through the app's wiring.
     */
    private val service get() = appGraph.alertService.get()
    private val core get() = service.veldaLiaCore
    private val calls = CopyOnWriteArrayList<String>()

    @Before
    fun setUp() = service.veldaLiaListener.addListener(recorder<VeldaLiaCoreListener>(calls))

    /** The SDK's callback [name] that [ask] brings, as `name(arg,...)`. */
    private fun answer(name: String, ask: () -> Unit): String {
        // Clearing the log first means a callback from an earlier request cannot match.
        calls.clear()
        ask()
        // The prefix includes "(", so a callback whose name only starts with name does not match.
        waitFor { calls.any { it.startsWith("$name(") } }
        return calls.first { it.startsWith("$name(") }
    }

    /** The user logged out, then logged in again with [login] and [password]. */
    private fun logInAgain(login: String, password: String) {
        service.stop()
        // Both the system state and the gateway client must be disconnected before the new login.
        waitFor { SystemStateHandler().getSystemState() == SystemState.Disconnected && GatewayClientHandler().getStatus() == GatewayClientStatus.disconnected }
        assertTrue(call { service.connectUser(login, password, null) }.isSuccess)
    }

    @Test
    fun aPasswordChangeNeedsTheRightPasswordAndTheNextLoginTakesTheNewOne() {
        appGraph.connectAlertUser()
        // The wrong current password gives false, and the right one then gives true.
        assertEquals("onUserChangePasswordResult(false)", answer("onUserChangePasswordResult") { core.changeUserPassword("wrong", NEW_PASSWORD) })
        assertEquals("onUserChangePasswordResult(true)", answer("onUserChangePasswordResult") { core.changeUserPassword(GatewayStandIn.DEFAULT_PASSWORD, NEW_PASSWORD) })
        // Logging in again with the new password checks that the gateway kept it.
        logInAgain(GatewayStandIn.DEFAULT_LOGIN, NEW_PASSWORD)
    }

    @Test
    fun anUpdatedUsersDetailsComeBackWithTheUser() {
        appGraph.connectAlertUser()
        assertEquals("onUpdateUserResponse(SUCCESS)", answer("onUpdateUserResponse") { core.updateUser("Ann Lee", "+33600000000", "ann@example.org") })
        // the SDK fetches its user again from the gateway
        fun user() = LocalDBHandler().getUser(VeldaLiaSettingsProxy.userId(), VeldaLiaSettingsProxy.userChangeInc())
        waitFor { user()?.displayName == "Ann Lee" }
        assertEquals(listOf("+33600000000", "ann@example.org"), listOf(user()!!.phoneNumber, user()!!.mailAddress))
    }

    @Test
    fun theAngelsSetForAUserReceiveItsAlerts() {
        // The second account's user id is fixed so it can be named in the angels call.
        gateway.addAccount(CHLOE, GatewayStandIn.DEFAULT_PASSWORD, "Chloé", userId = CHLOE_ID)
        // the stand-in's user protects no one in the community
        appGraph.connectAlertUser()
        // The connected user is set as the only angel of the second account.
        val set = answer("onPersonalAngelsSet") { core.setPersonalAngels(CHLOE_ID, listOf(VeldaLiaSettingsProxy.userId())) }
        assertEquals("onPersonalAngelsSet($CHLOE_ID,SUCCESS)", set)

        val alert = gateway.raiseAlertOf(CHLOE, 48.85, 2.35)
        // The alert raised for the second account must show up as ongoing in the connected user's
        // alert summaries.
        waitFor { core.getAlertSummaryList().any { it.alertId == alert && it.isOngoing } }
    }

    @Test
    fun aCreatedUserIsLoggedInAndLogsInAgainWithItsPassword() {
        // The service is activated without connecting any user, so createUser runs logged out.
        assertTrue(call { service.activate() }.isSuccess)
        val created = answer("onUserCreationResult") { core.createUser(CHLOE, NEW_PASSWORD, "+33600000000", CHLOE, "Chloé", "") }
        waitFor { SystemStateHandler().getSystemState() == SystemState.Ready }
        // The user id is read after creation and must equal the one the callback reported.
        assertEquals("onUserCreationResult(USER_CREATED,${VeldaLiaSettingsProxy.userId()})", created)
        logInAgain(CHLOE, NEW_PASSWORD)
    }

    @Test
    fun anIncidentsTextMemoIsKeptWithTheIncidents() {
        appGraph.connectAlertUser()
        var response: AbsMsgResp? = null
        var error: Throwable? = null
        val memo = Incident(Incident.Type.MEMO_TEXT, IncidentForm(title = "Memo", description = "Blue car, plate AB-123"))
        // The success and error handlers each fill one variable, and the wait ends on whichever is
        // set first.
        IncidentManager.sendIncident(memo, emptyList()).subscribe({ response = it }, { error = it })
        waitFor { response != null || error != null }
        // An error is rethrown so the test fails with its cause.
        error?.let { throw it }
        assertEquals(MsgSosCreateTextMemoResp.Result.SUCCESS, (response as MsgSosCreateTextMemoResp).result)
        assertTrue(gateway.incidents().single().first.contains("Blue car"))
    }

    companion object {
        private const val NEW_PASSWORD = "new-password"
        private const val CHLOE = "chloe@example.org"
        private const val CHLOE_ID = 2001
    }
}
