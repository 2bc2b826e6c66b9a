/*
 * Sends data messages straight to AppEllesFirebaseMessagingService and checks the notification,
 * tap intent or backend change that each notification_type leads to. The service posts from a
 * coroutine, so posted waits for the notification id and also checks that its channel was created.
 * The tests expect ids built from the type's hash and a user or alert id. backend.store holds the
 * accounts, which are created and logged in before each message, because the posted texts name
 * people that the message only gives by id. Screens opens the activities used for the alert tap
 * and closes them after each test.
 */
package fr.sytabex.app_elles.services.notifications

import android.app.Notification
import android.app.NotificationManager
import android.media.AudioManager
import android.os.Looper
import androidx.work.WorkInfo
import app.testing.AppStartRunner
import app.testing.PASSWORD
import app.testing.PushTokenStandIn
import app.testing.SdkSession
import app.testing.backend
import app.testing.appGraph
import app.testing.logIn
import app.testing.nextStartedActivity
import app.testing.waitFor
import app.users.UserRole
import backend.BackendStore
import com.google.firebase.messaging.RemoteMessage
import fr.sytabex.app_elles.core.android.AppEllesApplication
import app.testing.Screens
import app.testing.connectAlertUser
import app.testing.loggedInUser
import com.veldalia.sdkgui.alertreceiver.fragment.AlertReceiverFragment
import fr.sytabex.app_elles.ui.DispatchActivity
import fr.sytabex.app_elles.ui.alert.receiver.AlertReceiverActivity
import fr.sytabex.app_elles.ui.idle
import gateway.GatewayStandIn
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowMediaPlayer

/**
 * The backend's and the alert SDK's push messages, as Firebase hands them to the app's messaging
 * service, which the app graph injects: each type posts its notification to a channel that exists, or does its other job.
 */
@RunWith(AppStartRunner::class)
@Config(application = AppEllesApplication::class, shadows = [PushTokenStandIn::class])
class PushNotificationsTest {
    @get:Rule
    val sdk = SdkSession()
    private val application = RuntimeEnvironment.getApplication()
    private val store = backend.store
    private val notificationManager = application.getSystemService(NotificationManager::class.java)!!
    private val screens = Screens()

    /**
     * Closing after each test keeps activities opened by one test from staying alive into the
     * next.
     */
    @After
    fun tearDown() = screens.close()

    /** Hands the message to the service as Firebase does, the service created as Android creates it. */
    private fun receive(vararg data: Pair<String, String>) =
        Robolectric.buildService(AppEllesFirebaseMessagingService::class.java).create().get()
            .onMessageReceived(RemoteMessage.Builder("backend@fcm").setData(mapOf(*data)).build())

    /** The notification posted under [id], once the service's coroutine has posted it. */
    private fun posted(id: Int): Notification {
        // Polls because the service posts from its coroutine, off the test thread.
        waitFor { shadowOf(notificationManager).getNotification(id) != null }
        val notification = shadowOf(notificationManager).getNotification(id)
        // A notification posted to a channel that was never created does not show on Android 8 and
        // later, so the channel's existence is checked as well.
        assertNotNull("channel ${notification.channelId}", notificationManager.getNotificationChannel(notification.channelId))
        return notification
    }

    /**
     * The display name is the name the notification texts show.
     */
    private fun account(email: String, name: String) =
        store.createAccount(email, PASSWORD, "en").also { it.displayName = name }

    private fun Notification.text() = "${shadowOf(this).contentTitle}: ${shadowOf(this).contentText}"

    /**
     * The type is read from the tap intent's extra, which tells the opened screen what the
     * notification is about.
     */
    private fun Notification.type() = shadowOf(contentIntent).savedIntent.getStringExtra("type")

    @Test
    fun anInvitationNamesTheInviterAndItsAcceptanceNamesTheNewProtector() {
        val lea = account("lea@example.org", "Lea")
        val sam = account("sam@example.org", "Sam")
        appGraph.logIn("sam@example.org")
        // Sam is logged in as the invitee, and Lea's invitation is made with her own backend
        // login, so the invitation exists before the push arrives.
        val invitation = store.invite(store.login("lea@example.org", PASSWORD, null, null), sam.email)

        receive("notification_type" to "inviteReceived", "protectedUserId" to "${lea.id}")
        // Expected id: 31 times the type string's hash plus the inviter's id, so two inviters get
        // two notifications. Int arithmetic wraps on overflow, as Kotlin Int does.
        val received = posted(31 * "inviteReceived".hashCode() + lea.id)
        assertEquals("New invitation: Lea invites you to become their protector on App-Elles.", received.text())
        assertEquals("CHANNEL_INVITATIONS", received.channelId)
        assertEquals("inviteReceived", received.type())

        // Sam accepts with his own backend login, then Lea logs in, because the acceptance is
        // shown on the inviter's phone.
        store.changeStatus(store.login("sam@example.org", PASSWORD, null, null), invitation.id, BackendStore.ACCEPTED)
        appGraph.logIn("lea@example.org")
        receive("notification_type" to "inviteAccepted", "angelId" to "${sam.id}")
        val accepted = posted(31 * "inviteAccepted".hashCode() + sam.id)
        assertEquals("Invitation accepted: Sam has accepted to become your protector.", accepted.text())
        assertEquals("inviteAccepted", accepted.type())
    }

    @Test
    fun aDeletedRelationShowsTheMessagesTextAndOpensThePageOfWhoEndedIt() {
        account("lea@example.org", "Lea")
        appGraph.logIn("lea@example.org")

        // With angelName present the type becomes relationDeletedByAngel; without it, as in the
        // next message, it becomes relationDeletedByProtectedUser. The notification id is the
        // relationId, 7 here.
        receive("notification_type" to "relationDeleted", "relationId" to "7", "angelName" to "Sam", "title" to "Protector left", "body" to "Sam no longer protects you.")
        val byAngel = posted(7)
        assertEquals("Protector left: Sam no longer protects you.", byAngel.text())
        assertEquals("relationDeletedByAngel", byAngel.type())

        receive("notification_type" to "relationDeleted", "relationId" to "8", "title" to "Relation ended", "body" to "Lea ended it.")
        assertEquals("relationDeletedByProtectedUser", posted(8).type())
    }

    @Test
    fun aChangedRoleRefreshesTheSavedUserAndASectorUpdateSchedulesTheSectorRefresh() {
        val lea = account("lea@example.org", "Lea")
        appGraph.logIn("lea@example.org")
        // The returned service is used here for getSavedUser, the user as saved on the device.
        val users = appGraph.createRequestTimeService()
        // The role is changed only in the store, so only the push can make the saved user pick it
        // up.
        lea.role = BackendStore.ROLE_USER_CONFIRMED

        receive("notification_type" to "userRoleChanged")
        waitFor { users.getSavedUser()?.role == UserRole.ROLE_USER_CONFIRMED }

        receive("notification_type" to "sectorUpdated")
        // The sector refresh is unique work under this name; single() checks that exactly one
        // entry is queued.
        val work = appGraph.createPreferencesClient()
            .getWorkInfosForUniqueWork("fr.sytabex.app_elles.domain.WORKER_UPDATE_SELECTED_SECTOR").get()
        assertEquals(WorkInfo.State.ENQUEUED, work.single().state)
    }

    @Test
    fun theAlertSdksSosOngoingPushShowsTheReceivedAlertWhoseTapOpensItsReceiverScreen() {
        // Gives every media file a 60-second length, so the alert sound can play under
        // Robolectric.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(60_000, 0) }
        val audio = application.getSystemService(AudioManager::class.java)!!
        // A protector's phone, logged in but away from the gateway, while the user it protects raises an alert.
        appGraph.loggedInUser("protector@example.org")
        // The alert is raised for the default login at the gateway, so the protector's phone
        // learns of it only through the push.
        val alertId = sdk.gateway.raiseAlertOf(GatewayStandIn.DEFAULT_LOGIN, 48.85, 2.35)

        receive("origin" to "VeldaLia", "eventType" to "SOS_ONGOING", "alertId" to "$alertId")
        // Here the alert id, cast to Int, takes the place that the user id has in the other types'
        // ids.
        val id = 31 * "veldaliaSosOngoing".hashCode() + alertId.toInt()
        val alert = posted(id)
        assertEquals("CHANNEL_VELDALIA_SDK_ALERTS", alert.channelId)
        assertEquals(alertId, shadowOf(alert.contentIntent).savedIntent.getLongExtra("alertId", 0))
        waitFor { appGraph.alertReceivedAudioPlayer.get().isPlaying.get() }
        // Receiving the alert raises the music stream to its maximum volume.
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(AudioManager.STREAM_MUSIC))

        // The app connects again; tapping the notification opens the alert on the receiver screen, which takes it away.
        appGraph.connectAlertUser(GatewayStandIn.ANGEL_LOGIN)
        // Waits until the alert service lists this alert, so the receiver screen can load it.
        waitFor(::idle) { appGraph.alertService.get().getCurrentAlertsFlow().value.any { it.alertId == alertId } }
        // Tapping the notification goes to DispatchActivity, which is expected to forward to the
        // receiver activity.
        screens.open(DispatchActivity::class.java, shadowOf(alert.contentIntent).savedIntent)
        val opened = nextStartedActivity(::idle)
        assertEquals(AlertReceiverActivity::class.java.name, opened.component?.className)
        val receiver = screens.open(AlertReceiverActivity::class.java, opened)
        waitFor(::idle) { receiver.viewModel.alertState.value?.isOngoing == true }
        assertEquals(alertId, (receiver.supportFragmentManager.findFragmentById(receiver.binding.container.id) as AlertReceiverFragment).mAlertId)
        // Opening the receiver screen stops the sound and removes the notification.
        assertFalse(appGraph.alertReceivedAudioPlayer.get().isPlaying.get())
        assertEquals(null, shadowOf(notificationManager).getNotification(id))
        // Closes the alert at the gateway so it does not stay open after the test.
        sdk.gateway.closeAlert(alertId)
    }

    @Test
    fun aNewTokenIsRegisteredForTheLoggedInUsersDevice() {
        val user = appGraph.loggedInUser("lea@example.org")
        // The PushTokenStandIn shadow set in @Config returns this token, matching the one passed
        // to onNewToken.
        PushTokenStandIn.token = "push-token-2"

        Robolectric.buildService(AppEllesFirebaseMessagingService::class.java).create().get().onNewToken("push-token-2")
        // The user's device list must hold exactly this one token, so a duplicate registration
        // would also fail the check.
        waitFor { store.devicesOf(user.id).map { it.pushToken } == listOf("push-token-2") }
    }

    @Test
    fun aMessageOfAnUnknownTypeOrWithoutDataPostsNothing() {
        receive("notification_type" to "somethingNew", "angelId" to "3")
        receive()
        // No notification is awaited here, so a fixed sleep gives the service's coroutine time to
        // post anything, and the main looper then runs whatever it queued.
        Thread.sleep(200)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(shadowOf(notificationManager).allNotifications.isEmpty())
    }
}
