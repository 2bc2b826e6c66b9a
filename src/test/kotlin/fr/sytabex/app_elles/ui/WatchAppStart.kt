package fr.sytabex.app_elles.ui

import androidx.lifecycle.Lifecycle
import fr.sytabex.app_elles.core.AppEllesWearApplication
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * Starts the watch app as the launcher would, from its own manifest: Robolectric creates the
 * manifest's Application (named in @Config: the tests' default is a plain Application), then the
 * launcher activity is started and its screen written to a PNG.
 * README: mvn -o -B test -Dtest=WatchAppStart [-Dwatch.png=/path/to/screen.png]
 */
@RunWith(WatchTestRunner::class)
@Config(qualifiers = "w227dp-h227dp-round-watch-xhdpi", application = AppEllesWearApplication::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class WatchAppStart {

    @Test
    fun start() {
        val application = RuntimeEnvironment.getApplication()
        val activity = launchWatchApp(application)
        idle()
        val png = writeScreen(activity, "watch.png", "target/watch-start.png")
        println("Watch app started: ${application.javaClass.name}, ${activity.javaClass.name}; screen written to $png")
        assertTrue((activity as MainActivity).lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED))
    }
}
