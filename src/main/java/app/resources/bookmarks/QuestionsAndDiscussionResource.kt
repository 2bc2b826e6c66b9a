/*
 * Wraps a questions-and-discussion item with its bookmark flag, as one case of the sealed
 * bookmarkable resource type.
 */
package app.resources.bookmarks

import fr.sytabex.appelles.core.model.resources.QuestionsAndDiscussionItem

data class QuestionsAndDiscussionResource(
    val questionAndDiscussionItem: QuestionsAndDiscussionItem,
    override val isBookmarked: Boolean
) : BookmarkableResource<QuestionsAndDiscussionItem>(questionAndDiscussionItem)
