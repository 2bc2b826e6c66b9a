/*
 * Pairs a Poi with its bookmark flag, as one bookmarkable resource case.
 */
package app.resources.bookmarks

import fr.sytabex.appelles.core.model.resources.Poi

data class PoiResource(
    val poi: Poi,
    override val isBookmarked: Boolean
) : BookmarkableResource<Poi>(poi)
