package fr.sytabex.home.ui

import android.content.DialogInterface
import android.os.Looper
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import app.alert.AuthContract
import app.permission.Permissions
import app.testing.AppStartRunner
import app.testing.PASSWORD
import app.testing.Screens
import app.testing.SdkSession
import app.testing.appGraph
import app.testing.backend
import app.testing.call
import app.testing.logIn
import app.testing.nextStartedActivity
import app.testing.waitFor
import backend.BackendStore
import com.veldalia.state.state.SystemState
import com.veldalia.state.statemgr.SystemStateHandler
import fr.sytabex.alerts.ui.AlertsHistoryActivity
import fr.sytabex.app_elles.R
import fr.sytabex.app_elles.core.android.AppEllesApplication
import fr.sytabex.app_elles.ui.alert.receiver.AlertReceiverActivity
import fr.sytabex.app_elles.ui.alert.transmitter.AlertTransmitterActivity
import fr.sytabex.app_elles.ui.click
import fr.sytabex.app_elles.ui.clickTagged
import fr.sytabex.app_elles.ui.idle
import fr.sytabex.app_elles.ui.nodes
import fr.sytabex.app_elles.ui.shownTexts
import fr.sytabex.settings.ui.SettingsActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/**
 * Léa, logged in with a confirmed account, raises an alert from home and ends it, finds it in the alert history
 * (settings, alert history) and asks for its data by e-mail from the history and from its details, on the program's
 * start against the backend replacement and the gateway stand-in.
 */
@RunWith(AppStartRunner::class)
@Config(application = AppEllesApplication::class, qualifiers = "h2000dp")
class AlertFromHomeToHistoryTest {
    private val application = RuntimeEnvironment.getApplication()
    private val screens = Screens()

    @get:Rule
    val sdk = SdkSession()

    @After
    fun tearDown() = screens.close()

    @Test
    fun theAlertRaisedFromHomeIsInTheHistoryAndItsDataAreSentByEmail() {
        // the history's progress bar animates for good: frames run only as the test's clock advances
        ShadowChoreographer.setPaused(true)
        backend.store.gatewayAccounts = { login, password, id -> sdk.gateway.addAccount(login, password, "Léa", userId = id) }
        val account = backend.store.createAccount(EMAIL, PASSWORD, "en")
            .apply { displayName = "Léa"; sectorId = 10; role = BackendStore.ROLE_USER_CONFIRMED }
        // what her log-in leaves: the saved user, the SDK connected with the backend's gateway login
        appGraph.logIn(EMAIL)
        appGraph.session.get().setBiometricAuthenticationActivated(false)
        assertTrue(call { appGraph.alertStateStore.get().execute(AuthContract.Params(account.veldaliaLogin, account.veldaliaPassword)) }.isSuccess)
        shadowOf(application).grantPermissions(*Permissions.requiredPermissions().toTypedArray())

        waitFor(::idle) { SystemStateHandler().getSystemState() == SystemState.Ready }
        val home = screens.open(HomeActivity::class.java)
        click(home, application.getString(R.string.alert_button))
        waitFor(::idle) { sdk.gateway.alerts().values.any { ended -> !ended } }
        val alertId = sdk.gateway.alerts().keys.single()

        // the transmitter screen opens; Léa ends the alert there
        val transmitterIntent = nextStartedActivity(::idle)
        assertEquals(AlertTransmitterActivity::class.java.name, transmitterIntent.component?.className)
        val transmitter = screens.open(AlertTransmitterActivity::class.java, transmitterIntent)
        transmitter.findViewById<View>(R.id.alert_end_button)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor(::idle) { sdk.gateway.alerts()[alertId] == true && transmitter.isFinishing }
        // her protectors close it
        sdk.gateway.closeAlert(alertId)

        // home's menu, the settings' alert history: her alert is there
        clickTagged(home, "homeMenuButton")
        val settings = screens.open(SettingsActivity::class.java, nextStartedActivity(::idle))
        click(settings, application.getString(R.string.settings_section_history))
        val history = screens.open(AlertsHistoryActivity::class.java, nextStartedActivity(::idle))
        waitFor(::idle) { "Léa" in shownTexts(history) }

        // the history offers its data by e-mail: once confirmed, the request reaches the gateway, which sends them to her address
        click(history, "Get the alert data by e-mail")
        idle()
        nodes(history, ShadowDialog.getLatestDialog().window!!.decorView)
            .first { it.config.getOrNull(SemanticsProperties.TestTag) == "okButton" }.config[SemanticsActions.OnClick].action!!.invoke()
        waitFor(::idle) { ShadowToast.getTextOfLatestToast() != null }
        assertEquals(listOf(alertId to EMAIL), sdk.gateway.audioMails())
        assertEquals(application.getString(R.string.download_perturbation_success), ShadowToast.getTextOfLatestToast())
        ShadowToast.reset()

        // so do its details (the receiver screen)
        click(history, "Léa")
        val details = screens.open(AlertReceiverActivity::class.java, nextStartedActivity(::idle))
        waitFor(::idle) { details.currentMenu?.findItem(R.id.action_download)?.isVisible == true }
        details.currentMenu!!.performIdentifierAction(R.id.action_download, 0)
        idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor(::idle) { ShadowToast.getTextOfLatestToast() != null }
        assertEquals(listOf(alertId to EMAIL, alertId to EMAIL), sdk.gateway.audioMails())
        assertEquals(application.getString(R.string.download_perturbation_success), ShadowToast.getTextOfLatestToast())
    }

    companion object {
        private const val EMAIL = "lea@example.org"
    }
}
