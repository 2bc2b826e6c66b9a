/*
 * Pairs a Helpline with its bookmark flag, as one bookmarkable resource case.
 */
package app.resources.bookmarks

import fr.sytabex.appelles.core.model.resources.Helpline

data class HelplineResource(
    val helpline: Helpline,
    override val isBookmarked: Boolean
) : BookmarkableResource<Helpline>(helpline)
