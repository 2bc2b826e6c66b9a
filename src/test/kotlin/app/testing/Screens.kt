package app.testing

import android.app.Activity
import android.content.Intent
import android.os.Looper
import fr.sytabex.app_elles.ui.idle
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.time.Duration

/**
 * Test helper: opens activities and, at the test's end, destroys them and lets the main looper run out, so that no
 * Compose work is left queued (a queue cleared at a test's end leaves Compose's main dispatcher waiting for good,
 * and no later test's screen would recompose).
 */
class Screens {
    private val controllers = mutableListOf<ActivityController<out Activity>>()

    fun <T : Activity> open(type: Class<T>, intent: Intent? = null, start: Boolean = true): T {
        val controller = Robolectric.buildActivity(type, intent).also { controllers += it }
        return (if (start) controller.setup() else controller.create()).get().also { idle() }
    }

    /** [activity] covered and uncovered again (by a system dialog): paused, then resumed. */
    fun pauseAndResume(activity: Activity) {
        controllers.first { it.get() === activity }.pause().resume()
        idle()
    }

    fun close() {
        controllers.forEach { controller ->
            runCatching { controller.pause() }
            runCatching { controller.stop() }
            runCatching { controller.destroy() }
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
    }
}
