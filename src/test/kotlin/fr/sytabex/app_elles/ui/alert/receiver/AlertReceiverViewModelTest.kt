/*
 * Checks that the receiver screen's model, created for alert 7, keeps only alert 7's location and
 * shows loading while alert 7's connection is off. Events enter through the alert service's SDK
 * listener. They reach the model only after the main looper runs, so each batch of calls is
 * followed by idling the looper before the asserts.
 */
package fr.sytabex.app_elles.ui.alert.receiver

import android.app.Activity
import android.os.Looper
import androidx.lifecycle.ViewModelStore
import app.di.ActivityComponentImpl
import app.di.AppComponent
import app.testing.AppStartRunner
import app.testing.appGraph
import fr.sytabex.app_elles.core.android.AppEllesApplication
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** What the receiver screen's model takes from the SDK's alert events, as the SDK hands them to the app's alert service. */
@RunWith(AppStartRunner::class)
@Config(application = AppEllesApplication::class)
class AlertReceiverTransmitterEventsTest {
    @Test
    fun theScreenFollowsItsOwnAlertsTransmitterAndLoadsWhileItsConnectionIsOff() {
        val activity = Robolectric.buildActivity(Activity::class.java).get()
        // The model is put in this store so that clearing the store at the end runs the model's
        // onCleared.
        val viewModels = ViewModelStore()
        // the receiver screen's model factory as ActivityComponentImpl hands it to AlertReceiverActivity
        val viewModel = ActivityComponentImpl(appGraph, AppComponent(appGraph), activity).alertDispatcherFactoryProvider.get().create(7L)
            .also { viewModels.put("receiver", it) }
        val sdk = appGraph.alertService.get().sdkAlertListener
        fun location(latitude: Double) = android.location.Location("gps").apply { this.latitude = latitude; longitude = 2.35 }

        // Alert 8's events come first or in between, so the asserts show that the model ignores
        // other alerts: the latitude is 48.85, not 10.0, and loading stays true.
        sdk.alertTransmitterLocationChanged(8L, location(10.0))
        sdk.alertTransmitterLocationChanged(7L, location(48.85))
        sdk.alertConnectionStateChanged(8L, true)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(48.85, viewModel.location.value!!.latitude, 0.0)
        assertTrue(viewModel.loading.value)

        // Loading follows alert 7's connection state: connected gives false, and disconnected
        // gives true again.
        sdk.alertConnectionStateChanged(7L, true)
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(viewModel.loading.value)
        sdk.alertConnectionStateChanged(7L, false)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(viewModel.loading.value)

        // Clearing the store runs onCleared on the model created above.
        viewModels.clear()
    }
}
