/*
 * Reports the bookmark filter's new on/off state to analytics for this destination; nothing else
 * changes here.
 */
package fr.sytabex.sectorresources.ui.helplines

import app.navigation2.Destination

internal class ToggleFilterBookmarksReference(private val activity: HelpLinesActivity): (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) {
        activity.analyticsService.trackBookmarkFilterToggled(enabled, Destination.TALK_ABOUT_IT)
    }
}
