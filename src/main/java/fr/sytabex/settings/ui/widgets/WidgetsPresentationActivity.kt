/*
 * Hosts the widget presentation screen: it owns the fixed list of three widget steps and sets
 * themed Compose content that reaches that list through the scaffold and list composables. It also
 * logs a screen view on each resume.
 */
package fr.sytabex.settings.ui.widgets

import analytics.AnalyticsEvents
import android.os.Bundle
import androidx.activity.compose.setContent
import app.navigation2.Destination
import app.widget.Widget
import app.widget.WidgetActivity
import colorscheme.DynamicMaterialTheme
import fr.sytabex.settings.R
import javax.inject.Inject

internal class WidgetsPresentationActivity : WidgetActivity() {
    /**
     * Built on first access, which happens when the list composes; the default lazy mode
     * synchronises that first build, and the same list is returned afterwards.
     */
    val widgets: Lazy<List<Widget>> = lazy {
        listOf(
            Widget(
                iconResId = R.drawable.ic_android_phone_48,
                titleId = R.string.widget_presentation_step1_title,
                descriptionId = R.string.widget_presentation_step1_description,
            ),
            Widget(
                iconResId = R.drawable.ic_pressed_button_48,
                titleId = R.string.widget_presentation_step2_title,
                descriptionId = R.string.widget_presentation_step2_description,
            ),
            Widget(
                iconResId = R.drawable.ic_view_module_48,
                titleId = R.string.widget_presentation_step3_title,
                descriptionId = R.string.widget_presentation_step3_description,
            ),
        )
    }

    companion object {
        val DEFAULT_FLAGS: Int = 0
    }

    /**
     * lateinit, so onResume would throw if injection had not set this first.
     */
    @Inject
    lateinit var analyticsService: AnalyticsEvents

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContent {
            DynamicMaterialTheme {
                WidgetsScaffoldContent(this)
            }
        }
    }

    override fun onResume() {
        super.onResume()

        analyticsService.trackScreenView(
            screenClass = "WidgetsPresentationActivity",
            from = Destination.WIDGETS_PRESENTATION,
        )
    }
}
