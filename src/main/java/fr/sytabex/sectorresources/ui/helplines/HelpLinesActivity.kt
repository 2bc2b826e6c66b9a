/*
 * Hosts the helplines screen. onCreate installs a Compose tree, themed by DynamicMaterialTheme,
 * whose scaffold and callbacks all receive this activity and reach its view models, navigator and
 * analytics service through it.
 */
package fr.sytabex.sectorresources.ui.helplines

import analytics.AnalyticsEvents
import app.navigation.ScreensNavigator
import app.navigation2.Destination
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import colorscheme.DynamicMaterialTheme
import fr.sytabex.sectors.ui.SectorViewModel
import javax.inject.Inject
import app.sync.ui.BaseActivity

class HelpLinesActivity : BaseActivity() {

    @Inject
    internal lateinit var screensNavigator: ScreensNavigator
    internal val helplinesViewModel by viewModels<HelplinesViewModel>()
    internal val sectorViewModel by viewModels<SectorViewModel>()
    @Inject
    lateinit var analyticsService: AnalyticsEvents

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            DynamicMaterialTheme {
                HelpLinesScaffoldLambda(this@HelpLinesActivity)()
            }
        }
    }
    override fun onResume() {
        super.onResume()
        // Runs on every resume, so returning to this screen from another one records another view.
        analyticsService.trackScreenView("HelpLinesActivity", Destination.TALK_ABOUT_IT)
    }
}
