/*
 * Flips a helpline's bookmark, logging the change to analytics before storing it.
 */
package fr.sytabex.sectorresources.ui.helplines

import app.navigation2.Destination
import app.resources.bookmarks.HelplineResource

internal class ToggleBookmarkReference(
    private val activity: HelpLinesActivity
): (HelplineResource) -> Unit {
    override fun invoke(resource: HelplineResource) {
        val destination = Destination.TALK_ABOUT_IT
        val currentBookmarkedState = resource.bookmarked
        val href = resource.resource.id.toString()
        // Reads the state before the toggle, so an already bookmarked item logs a removal and any
        // other item logs an addition.
        if (currentBookmarkedState)
            activity.analyticsService.trackBookmarkRemove(href, destination)
        else
            activity.analyticsService.trackBookmarkAdd(href, destination)
        // Stores the inverse, keyed by the id as a string: a bookmarked id 42 becomes "42" set to
        // false.
        activity.helplinesViewModel.dependencies.bookmarksStore.setBookmarked(href, !currentBookmarkedState)
    }
}
