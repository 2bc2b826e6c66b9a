/*
 * Hosts the sector selection screen. On creation it sets Compose content wrapped in the dynamic
 * theme, and each resume records a screen view for sector selection.
 */
package fr.sytabex.sectors.ui

import analytics.AnalyticsEvents
import app.sync.ui.BaseActivity
import android.os.Bundle
import androidx.activity.compose.setContent
import app.navigation2.Destination
import colorscheme.DynamicMaterialTheme
import javax.inject.Inject

class SectorActivity : BaseActivity() {

    @Inject
    internal lateinit var analyticsService: AnalyticsEvents

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            DynamicMaterialTheme {
                SectorContent(activity = this@SectorActivity)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // This runs on every resume, so coming back from another screen records another view.
        analyticsService.trackScreenView(
            "SectorActivity",
            Destination.SECTOR_SELECTION
        )
    }
}
