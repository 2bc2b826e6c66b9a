package fr.sytabex.alerts.ui

import alert.AlertStarter
import android.content.Intent
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.work.WorkInfo
import app.alert3.AlertTriggerMode
import app.alerts.AlertsFilter
import app.alerts2.StartAlertUseCaseImpl
import app.model.AngelRelationshipStatus
import app.testing.AppStartRunner
import app.testing.Screens
import app.testing.appGraph
import app.testing.connectAlertUser
import app.testing.SdkSession
import app.testing.call
import app.testing.waitFor
import app.users.UserRole
import fr.sytabex.app_elles.core.android.AppEllesApplication
import fr.sytabex.app_elles.ui.alert.receiver.AlertReceiverActivity
import fr.sytabex.app_elles.ui.click
import fr.sytabex.app_elles.ui.idle
import fr.sytabex.app_elles.ui.nodes
import fr.sytabex.app_elles.ui.shownTexts
import fr.sytabex.appelles.core.model.users.Angel
import fr.sytabex.appelles.core.model.users.DaltaVo
import fr.sytabex.appelles.core.model.users.ProtectedUser
import fr.sytabex.appelles.core.model.users.User
import gateway.GatewayStandIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDialog

/**
 * The alert history of Léa, who raises alerts and protects Chloé, on the program's start with its alert service
 * connected to the gateway stand-in.
 * One SDK session per JVM (a second connect after a received alert times out): the jobs run as one user's visit.
 */
@RunWith(AppStartRunner::class)
@Config(application = AppEllesApplication::class)
class AlertsHistoryTest {
    @get:Rule
    val sdk = SdkSession()
    private val application = RuntimeEnvironment.getApplication()
    private val gateway get() = sdk.gateway
    private val graph = appGraph
    private val service get() = graph.alertService.get()
    private val screens = Screens()

    @Before
    fun setUp() {
        // the list's progress bar animates for good: frames run only as the test's clock advances
        ShadowChoreographer.setPaused(true)
        gateway.addAccount(LOGIN, GatewayStandIn.DEFAULT_PASSWORD, "Léa", alsoAngel = true)
        // Léa's saved user as her log-in leaves it: she protects Chloé (the stand-in's first account)
        val chloe = ProtectedUser(displayName = "Chloé", id = 1, veldaliaId = CHLOE_ID)
        val lea = Angel(displayName = "Léa", id = 3, veldaliaId = LEA_ID)
        graph.createRequestTimeService().saveUserLocally(
            User(id = 3, displayName = "Léa", role = UserRole.ROLE_USER_CONFIRMED, veldaliaId = LEA_ID,
                angelRelationships = listOf(DaltaVo(lea, 1, chloe, AngelRelationshipStatus.ACCEPTED)))
        )
        graph.connectAlertUser(LOGIN)
    }

    @After
    fun tearDown() = screens.close()

    private fun reminderOf(alertId: Long): WorkInfo.State? =
        graph.createPreferencesClient().getWorkInfosForUniqueWork("ALERT_DELETION_REMINDER_$alertId").get().singleOrNull()?.state

    @Test
    fun leaSeesHerSentAndReceivedAlertsOpensOneSwitchesRemindersAndDeletesOne() {
        // Léa raises an alert as the home screen's button does and ends it, and it is closed on the angels' side
        val homeButton: AlertStarter = StartAlertUseCaseImpl(service, graph.analyticsService.get())
        assertTrue(call { homeButton(AlertStarter.StartAlertParams(AlertTriggerMode.HOME_BUTTON)) }.isSuccess)
        waitFor { service.getVolumeFlow().value }
        service.stopAlert()
        waitFor { gateway.alerts().values.all { ended -> ended } }
        val sent = gateway.alerts().keys.single()
        gateway.closeAlert(sent)
        waitFor { service.getCurrentAlertsFlow().value.any { it.alertId == sent && it.isOwner && !it.isOngoing } }

        // the history opens on her sent alerts
        val intent = Intent(application, AlertsHistoryActivity::class.java).putExtra(EXTRA_ALERTS_FILTER, AlertsFilter.SENT)
        val history = screens.open(AlertsHistoryActivity::class.java, intent)
        assertTrue("Léa" in shownTexts(history))

        // Chloé's new alert turns it to the received ones, the tab's badge counting the live alert (not deletable)
        val received = gateway.raiseAlertOf(GatewayStandIn.DEFAULT_LOGIN, 48.85, 2.35)
        waitFor { service.getCurrentAlertsFlow().value.any { it.alertId == received } }
        idle()
        assertTrue("Chloé" in shownTexts(history))
        assertFalse("Léa" in shownTexts(history))
        assertTrue("1" in shownTexts(history))
        assertTrue(nodes(history).none { "Delete the alert" in it.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty() })

        // the filter's other tab narrows the list to her own; opening one opens its details (its receiver screen)
        click(history, "Sent")
        idle()
        assertFalse("Chloé" in shownTexts(history))
        click(history, "Léa")
        val details = shadowOf(history).nextStartedActivity
        assertEquals(AlertReceiverActivity::class.java.name, details.component?.className)
        assertEquals(sent, details.getLongExtra("fr.sytabex.app_elles.ui.alert.monitor.EXTRA_ALERT_ID", -1))

        // deletion reminders switched on: stored, and a reminder scheduled for her ended alert only; off: cancelled
        fun toggleReminders() = nodes(history).first { it.config.getOrNull(SemanticsProperties.ToggleableState) != null }
            .config[SemanticsActions.OnClick].action!!.invoke()
        toggleReminders()
        waitFor { reminderOf(sent) != null }
        assertTrue(graph.session.get().alertDeletionRemindersEnabledFlow.value)
        assertEquals(WorkInfo.State.ENQUEUED, reminderOf(sent))
        assertEquals(null, reminderOf(received))
        idle()
        assertTrue("Deletion reminders on" in shownTexts(history))
        toggleReminders()
        waitFor { reminderOf(sent) == WorkInfo.State.CANCELLED }
        assertFalse(graph.session.get().alertDeletionRemindersEnabledFlow.value)

        // deleting her alert, once confirmed, removes it from the SDK and the history
        click(history, "Delete the alert")
        idle()
        val dialog = nodes(history, ShadowDialog.getLatestDialog().window!!.decorView)
        dialog.first { it.config.getOrNull(SemanticsProperties.TestTag) == "okButton" }.config[SemanticsActions.OnClick].action!!.invoke()
        waitFor { service.getCurrentAlertsFlow().value.none { it.alertId == sent } }
        idle()
        assertTrue("No alert sent" in shownTexts(history))
        assertTrue(service.veldaLiaCore.getAlertSummaryList().none { it.alertId == sent })
    }

    companion object {
        private const val LOGIN = "lea@example.org"
        private const val EXTRA_ALERTS_FILTER = "fr.sytabex.app_elles.ui.alert.alerts.EXTRA_ALERTS_FILTER"
        /** The stand-in numbers its accounts from 1001: its default user (Chloé), its angel, then Léa. */
        private const val CHLOE_ID = 1001
        private const val LEA_ID = 1003
    }
}

/** The history as the received-alert routes open it (ActivityNavigator's openAlertsHistoryReceived), from outside an activity. */
@RunWith(AppStartRunner::class)
@Config(application = AppEllesApplication::class)
class AlertsHistoryReceivedTabTest {
    private val application = RuntimeEnvironment.getApplication()
    private val screens = Screens()

    @After
    fun tearDown() = screens.close()

    @Test
    fun openedForReceivedAlertsItShowsThemWithoutTheRemindersSwitch() {
        AlertsHistoryActivity.Launcher.start(application, AlertsFilter.RECEIVED)
        val intent = shadowOf(application).nextStartedActivity
        assertTrue(intent.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
        val history = screens.open(AlertsHistoryActivity::class.java, intent)
        idle()
        assertTrue("No alert received" in shownTexts(history))
        assertFalse("No alert sent" in shownTexts(history))
        assertFalse("Deletion reminders" in shownTexts(history))
    }
}
