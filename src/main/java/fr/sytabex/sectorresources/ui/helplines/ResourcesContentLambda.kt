/*
 * Renders one helpline row in the lazy list. A tap goes to a HelplineClickAction bound to that
 * row's resource, and the bookmark icon goes to ToggleBookmarkReference. New action objects are
 * created on each recomposition.
 */
package fr.sytabex.sectorresources.ui.helplines

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import app.resources.bookmarks.HelplineResource
import resourcesui.HelplineItem

internal class ResourcesContentLambda(
    private val activity: HelpLinesActivity
){
    @Composable
    operator fun invoke(scope: LazyItemScope, resource: HelplineResource) {
        HelplineItem(
            item = resource,
            onClick = HelplineClickAction(
                activity = activity,
                resource = resource,
            ),
            onBookmarkClick = ToggleBookmarkReference(activity = activity),
        )
    }
}
