/*
 * Adds each home-screen widget as a launcher would, from the provider's manifest entry and its
 * widget info XML, then taps the widget's root view. The launcher widget must open the welcome
 * screen. The SOS and picture widgets must start DispatchActivity, which, once opened, raises an
 * alert at the gateway. Screens holds the opened activities and is closed after each test.
 */
package fr.sytabex.app_elles.widgets

import android.app.Application
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.pm.PackageManager
import android.view.View
import app.testing.AppStartRunner
import app.testing.Screens
import app.testing.SdkSession
import app.testing.appGraph
import app.testing.connectAlertUser
import app.testing.loggedInUser
import app.testing.nextStartedActivity
import app.testing.waitFor
import com.veldalia.sostriggermgr.TriggerMode
import fr.sytabex.app_elles.R
import fr.sytabex.app_elles.core.android.AppEllesApplication
import fr.sytabex.app_elles.ui.DispatchActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Home-screen widgets added from the manifest's providers and tapped, on the program's start. */
@RunWith(AppStartRunner::class)
@Config(application = AppEllesApplication::class)
class WidgetsTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private val screens = Screens()

    @get:Rule
    val sdk = SdkSession()

    @After
    fun tearDown() = screens.close()

    /** Adds [provider]'s widget as the manifest declares it: its info's initial layout, then the provider's update. */
    private fun addWidget(provider: Class<out AppWidgetProvider>): View {
        // GET_META_DATA is needed to read the receiver's metadata, which names the widget info XML
        // resource.
        val declared = app.packageManager.getReceiverInfo(ComponentName(app, provider), PackageManager.GET_META_DATA)
        val info = app.resources.getXml(declared.metaData.getInt(AppWidgetManager.META_DATA_APPWIDGET_PROVIDER))
        // Moves the parser forward to the appwidget-provider element, so the attribute read below
        // comes from that tag.
        while (info.name != "appwidget-provider") info.next()
        val widgets = shadowOf(AppWidgetManager.getInstance(app))
        // The initial layout is read from the android namespace, with 0 if it is absent;
        // getViewFor returns the view of the widget created with it.
        return widgets.getViewFor(widgets.createWidget(provider, info.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "initialLayout", 0)))
    }

    @Test
    fun launcherWidgetOpensTheApp() {
        addWidget(WidgetAppLauncher::class.java).findViewById<View>(R.id.appwidget)!!.performClick()

        assertEquals("fr.sytabex.app_elles.ui.welcome.WelcomeActivity", nextStartedActivity().component?.className)
    }

    @Test
    fun sosAndPictureWidgetsRaiseTheUsersAlertAtTheGateway() {
        appGraph.loggedInUser("lea@example.org")
        appGraph.connectAlertUser()
        for (provider in listOf(WidgetSosButton::class.java, Widget3::class.java)) {
            // Cleared so that the activity read below comes from this provider's tap, not from the
            // previous one.
            shadowOf(app).clearNextStartedActivities()
            addWidget(provider).findViewById<View>(R.id.appwidget)!!.performClick()

            // the tap starts DispatchActivity, which the app runs as it is started
            val dispatch = nextStartedActivity()
            assertEquals(DispatchActivity::class.java.name, dispatch.component?.className)
            // The activity is opened with the tap's own intent.
            screens.open(DispatchActivity::class.java, dispatch)
            waitFor { sdk.gateway.alerts().values.any { ended -> !ended } }

            appGraph.alertService.get().stopAlert()
            // The wait also needs the volume flow to be false, so the next provider's alert starts
            // only after this one has fully stopped.
            waitFor { sdk.gateway.alerts().values.all { ended -> ended } && !appGraph.alertService.get().getVolumeFlow().value }
        }
        // There are two alerts, one per widget, and both carry the widget trigger mode.
        assertEquals(listOf(TriggerMode.WIDGET_SOS_BUTTON.value, TriggerMode.WIDGET_SOS_BUTTON.value), sdk.gateway.alertTriggerModes().values.toList())
    }
}
