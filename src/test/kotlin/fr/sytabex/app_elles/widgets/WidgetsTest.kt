package fr.sytabex.app_elles.widgets

import android.app.Application
import fr.sytabex.app_elles.R
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import android.appwidget.AppWidgetManager

@RunWith(RobolectricTestRunner::class)
class WidgetsTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    @Test
    fun launcherWidgetOpensTheApp() {
        val widgets = shadowOf(AppWidgetManager.getInstance(app))
        val id = widgets.createWidget(WidgetAppLauncher::class.java, R.layout.appwidget_provider_image)

        widgets.getViewFor(id).findViewById<android.view.View>(R.id.appwidget)!!.performClick()

        assertEquals("fr.sytabex.app_elles.ui.welcome.WelcomeActivity", shadowOf(app).nextStartedActivity.component?.className)
    }

    @Test
    fun sosAndPictureWidgetsAskDispatchActivityForAnAlert() {
        val widgets = shadowOf(AppWidgetManager.getInstance(app))
        for ((provider, layout) in listOf(WidgetSosButton::class.java to R.layout.appwidget_provider_sos, Widget3::class.java to R.layout.appwidget_provider_image)) {
            val id = widgets.createWidget(provider, layout)
            widgets.getViewFor(id).findViewById<android.view.View>(R.id.appwidget)!!.performClick()

            val started = shadowOf(app).nextStartedActivity
            assertEquals("fr.sytabex.app_elles.ui.DispatchActivity", started.component?.className)
            assertEquals("EXTRA_TYPE_ALERT_REQUESTED", started.getStringExtra("type"))
        }
    }
}
