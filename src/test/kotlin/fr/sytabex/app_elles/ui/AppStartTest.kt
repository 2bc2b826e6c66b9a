package fr.sytabex.app_elles.ui

import android.app.Activity
import android.content.Intent
import android.os.Looper
import androidx.lifecycle.Lifecycle
import app.log.LogTree
import app.testing.AppStartRunner
import app.testing.waitFor
import fr.sytabex.app_elles.core.android.AppEllesApplication
import fr.sytabex.app_elles.ui.welcome.WelcomeActivity
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.Config
import timber.log.Timber

/**
 * Starts the phone app as a tap on its icon would: Robolectric creates the manifest's Application
 * (AppEllesApplication, which builds the app graph and injects itself), then the launcher activity
 * is started, injected by the graph, and its first screen written to a PNG. The REST backend is the
 * backend replacement ([AppStartRunner]).
 * README: mvn -o -B test -Dtest=AppStartTest [-Dapp.png=/path/to/screen.png]
 */
@RunWith(AppStartRunner::class)
@Config(application = AppEllesApplication::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStartTest {

    @Test
    fun start() {
        val application = RuntimeEnvironment.getApplication()
        // The application is the manifest's
        assertEquals(application.packageManager.getApplicationInfo(application.packageName, 0).className, application.javaClass.name)
        val launch = application.packageManager.getLaunchIntentForPackage(application.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val launcher = Class.forName(launch.component!!.className) as Class<Activity>
        val controller = Robolectric.buildActivity(launcher, Intent(launch)).setup()
        val activity = controller.get() as WelcomeActivity
        // A first start: the app's configuration comes from the backend, then the welcome screen
        // asks for the data-collection consent.
        waitFor({ shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)) }) { activity.viewModel.loadingState.value }
        val png = writeScreen(activity, "app.png", "target/app-start.png")
        println("App started: ${application.javaClass.name}, ${activity.javaClass.name}; screen written to $png")
        assertTrue(activity.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED))
        assertTrue(activity.viewModel.loadingState.value)
        // The application ran its initializers: the core one plants the app's log tree
        assertTrue(Timber.forest().any { it is LogTree })
        // Leaves no Compose work queued for the next test
        controller.pause().stop().destroy()
        shadowOf(Looper.getMainLooper()).idle()
    }
}
