package fr.sytabex.app_elles.widgets

import app.di.WidgetLauncher
import fr.sytabex.app_elles.R

/**
 * Provider for the app launch widget.
 */
class WidgetAppLauncher : WidgetLauncher() {
    /**
     * Drawable resource this launcher widget supplies as its icon.
     */
    override val iconResId: Int = R.drawable.ic_launcher_foreground
}
