/*
 * Pairs an Advice with its bookmark flag, as one bookmarkable resource case.
 */
package app.resources.bookmarks

import fr.sytabex.appelles.core.model.resources.Advice

data class AdviceResource(
    val advice: Advice,
    override val isBookmarked: Boolean
) : BookmarkableResource<Advice>(advice)
