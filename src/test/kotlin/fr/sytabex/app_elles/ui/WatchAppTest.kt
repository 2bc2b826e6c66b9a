/*
 * Runs the watch app's MainActivity on Robolectric with AppEllesWearApplication, feeds it phone
 * data items the way the Wearable data layer would, and reads back the texts its Compose screen
 * shows. Each step hands an event to UserViewModel or to the component's alertDataClient, idles
 * the main looper so Compose recomposes, and then compares shownTexts. The two SOS tests differ
 * only in the WearablePhoneStandIn shadow: without it the Wearable client fails, and with it the
 * message it sends is recorded.
 */
package fr.sytabex.app_elles.ui

import androidx.lifecycle.ViewModelProvider
import org.robolectric.RuntimeEnvironment
import app.testing.WearablePhoneStandIn
import app.testing.waitFor
import application.BaseApplication
import com.google.android.gms.wearable.DataEvent
import com.google.android.gms.wearable.DataMap
import fr.sytabex.app_elles.core.AppEllesWearApplication
import fr.sytabex.app_elles.viewmodels.UserViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.annotation.Config

/**
 * WatchTestRunner loads the watch's own manifest and resources, not the phone's.
 */
@RunWith(WatchTestRunner::class)
@Config(application = AppEllesWearApplication::class)
class WatchAppTest {

    @Test
    fun watchAppStartsAndShowsTheUserStateAndTheOngoingAlert() {
        // Registers OnGoingAlertForegroundService for bindService before the activity is built,
        // because the activity binds to it during setup.
        serviceForBind(RuntimeEnvironment.getApplication())
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        assertTrue(activity.application is AppEllesWearApplication)
        // Before any user status arrives, the screen shows only the sign-in prompt.
        assertEquals(listOf("Sign in to App-Elles on your phone"), shownTexts(activity))

        val component = (activity.application as BaseApplication).component
        // ViewModelProvider looks the class up in the activity's ViewModelStore, so it returns the
        // instance already stored there for UserViewModel, if one is.
        val userViewModel = ViewModelProvider(activity, component.viewModelFactory)[UserViewModel::class.java]
        userViewModel.handleUserStatusEvent(PhoneDataItem("/user-status", DataMap().apply {
            putBoolean("is-connected", true)
            putBoolean("is-protected", true)
        }))
        idle()
        assertEquals(listOf("You are protected", "SOS"), shownTexts(activity))

        // The same item serves both the change and the deletion that follow.
        val alert = PhoneDataItem("/alert", DataMap().apply { putByte("qualification", 2) })
        component.alertDataClient.handleAlertEvent(DataEvent.TYPE_CHANGED, alert)
        idle()
        assertEquals(listOf("Alert in progress", "Prevention"), shownTexts(activity))
        assertEquals(true, component.alertDataClient.alertState.isActive.value)

        component.alertDataClient.handleAlertEvent(DataEvent.TYPE_DELETED, alert)
        idle()
        assertEquals(listOf("You are protected", "SOS"), shownTexts(activity))
        // The state's value is nullable; here it must be present and false.
        assertFalse(component.alertDataClient.alertState.isActive.value!!)
    }

    @Test
    fun sosWithoutAReachablePhoneSaysSo() {
        serviceForBind(RuntimeEnvironment.getApplication())
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val component = (activity.application as BaseApplication).component
        ViewModelProvider(activity, component.viewModelFactory)[UserViewModel::class.java]
            .handleUserStatusEvent(PhoneDataItem("/user-status", DataMap().apply { putBoolean("is-connected", true) }))
        idle()
        assertEquals(listOf("No protector yet: invite one from your phone", "SOS"), shownTexts(activity))

        // Play services is not here, so the Wearable client fails as it does on a watch without it.
        click(activity, "SOS")
        // The failure comes back asynchronously, so the test idles until the message shows.
        waitFor(::idle) { "Your phone cannot be reached" in shownTexts(activity) }
        assertEquals(
            listOf("No protector yet: invite one from your phone", "SOS", "Your phone cannot be reached"),
            shownTexts(activity)
        )
    }

    @Test
    @Config(shadows = [WearablePhoneStandIn::class])
    fun sosSendsTheStartAlertMessageToThePhone() {
        // launchWatchApp registers the service for binding itself.
        val activity = launchWatchApp(RuntimeEnvironment.getApplication()) as MainActivity
        val component = (activity.application as BaseApplication).component
        ViewModelProvider(activity, component.viewModelFactory)[UserViewModel::class.java]
            .handleUserStatusEvent(PhoneDataItem("/user-status", DataMap().apply { putBoolean("is-connected", true) }))

        // click idles while it waits for "SOS", which also lets the status event just handed in
        // recompose the screen.
        click(activity, "SOS")
        waitFor(::idle) { "Alert requested on your phone" in shownTexts(activity) }
        // Exactly one message was sent, to the phone's node on the path /start-alert.
        assertEquals(listOf(WearablePhoneStandIn.PHONE to "/start-alert"), WearablePhoneStandIn.sent)
    }
}
