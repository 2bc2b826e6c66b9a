/*
 * Pairs a WebLink with its bookmark flag, as one bookmarkable resource case.
 */
package app.resources.bookmarks

import fr.sytabex.appelles.core.model.resources.WebLink

data class WebLinkResource(
    val webLink: WebLink,
    override val isBookmarked: Boolean
) : BookmarkableResource<WebLink>(webLink)
