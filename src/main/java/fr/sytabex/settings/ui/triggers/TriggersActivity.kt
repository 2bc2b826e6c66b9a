/*
 * Hosts the trigger mode settings screen: onCreate sets Compose content in the dynamic theme and
 * hands this activity to the scaffold, whose children use its injected navigator and finish().
 */
package fr.sytabex.settings.ui.triggers

import analytics.AnalyticsEvents
import android.os.Bundle
import androidx.activity.compose.setContent
import app.navigation.ScreensNavigator
import app.navigation2.Destination
import app.ui.triggermode.TriggerModeActivity
import colorscheme.DynamicMaterialTheme
import javax.inject.Inject

internal class TriggersActivity : TriggerModeActivity() {
    companion object {
        val DEFAULT_FLAGS : Int = 0
    }

    /**
     * These fields are lateinit, so reading one before injection has set it throws
     * UninitializedPropertyAccessException.
     */
    @Inject
    lateinit var analyticsService: AnalyticsEvents

    @Inject
    lateinit var screensNavigator: ScreensNavigator

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContent {
            DynamicMaterialTheme {
                TriggersScaffoldContent(this)
            }
        }
    }

    /**
     * Logs a screen view on every resume, including returns from other screens.
     */
    override fun onResume() {
        super.onResume()

        analyticsService.trackScreenView(
            screenClass = "TriggersActivity",
            from = Destination.TRIGGER_MODE_SELECTION,
        )
    }
}
