/*
 * Shows the question and discussion resources as a bookmarkable list and reports user actions to
 * analytics. onCreate composes a bookmarks screen whose content list reads the sector and resource
 * states from two activity-scoped view models. The screen supplies the filter state, so this class
 * only logs filter changes. Tapping an item logs the opening and hands the item url to the
 * injected callback. Toggling a bookmark logs the change, then writes the flipped flag to the
 * repository's bookmark store.
 */
package fr.sytabex.sectorresources.ui.questionsanddiscussion

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import analytics.AnalyticsEvents
import app.bookmark.BookmarkedResourcesList
import app.bookmark.BookmarksScreen
import app.navigation.ScreensNavigator
import callbacks.ValueCallback
import colorscheme.DynamicMaterialTheme
import app.sync.ui.BaseActivity
import dagger.hilt.android.AndroidEntryPoint
import app.navigation2.Destination as BookmarkableDestination
import app.resources.bookmarks.QuestionsAndDiscussionResource
import fr.sytabex.sectors.ui.SectorViewModel
import javax.inject.Inject
import questions.ui.showQuestionItem

@AndroidEntryPoint
class QuestionsAndDiscussionActivity : BaseActivity() {

    @Inject
    internal lateinit var analyticsService: AnalyticsEvents

    /**
     * Receives the item url through onText when an item is tapped.
     */
    @Inject
    internal lateinit var externalContentService: ValueCallback

    @Inject
    internal lateinit var screensNavigator: ScreensNavigator

    private val viewModel: QuestionsAndDiscussionViewModel by viewModels()
    /**
     * Supplies the sector state shown in the list; changing sector goes through screensNavigator,
     * not this view model.
     */
    private val sectorViewModel: SectorViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContent {
            DynamicMaterialTheme {
                // The content lambda gets padding and the filter state from BookmarksScreen, so
                // the list learns whether the filter is on from the screen's own toggle.
                BookmarksScreen(
                    title = stringResource(R.string.fr_sytabex_sectorresources_questions_and_discussion_header_title),
                    onBackNavigationClick = ::finish,
                    onToggleFilterBookmarks = ::onToggleFilterBookmarks
                ) { paddingValues, bookmarkFilterOnState ->
                    BookmarkedResourcesList<QuestionsAndDiscussionResource>(
                        modifier = Modifier.padding(paddingValues),
                        bookmarksFilterOn = bookmarkFilterOnState.enabled,
                        iconRes = R.drawable.fr_sytabex_sectorresources_no_questions_and_discussion,
                        sector = sectorViewModel.sectorState.collectAsState(),
                        onChangeSectorClick = { screensNavigator.openSector() },
                        resources = viewModel.state.collectAsState(),
                        resourceItem = { resource ->
                            showQuestionItem(
                                resource = resource,
                                onClick = {
                                    analyticsService.trackQuestionsAndDiscussionLinkOpened(
                                        resource.questionAndDiscussionItem.id
                                    )
                                    externalContentService.onText(resource.questionAndDiscussionItem.url)
                                },
                                onToggleBookmark = ::onToggleBookmark
                            )
                        }
                    )
                }
            }
        }
    }

    private fun onToggleFilterBookmarks(isOn: Boolean) {
        analyticsService.trackBookmarkFilterToggled(isOn, BookmarkableDestination.QUESTIONS_AND_DISCUSSION)
    }

    /**
     * Picks the analytics event from the flag the tapped resource carries: a bookmarked item logs
     * a removal and stores false, otherwise it logs an addition and stores true.
     */
    private fun onToggleBookmark(resource: QuestionsAndDiscussionResource) {
        val bookmarked = resource.bookmarked
        // The same string id keys both the analytics event and the bookmark store.
        val id = resource.questionAndDiscussionItem.id.toString()
        if (bookmarked) {
            analyticsService.trackBookmarkRemove(id, BookmarkableDestination.QUESTIONS_AND_DISCUSSION)
        } else {
            analyticsService.trackBookmarkAdd(id, BookmarkableDestination.QUESTIONS_AND_DISCUSSION)
        }
        viewModel.dependencies.bookmarksStore.setBookmarked(id, !bookmarked)
    }

    override fun onResume() {
        super.onResume()
        // Logged on every resume, so coming back to this screen counts as another view.
        analyticsService.trackScreenView("QuestionsAndDiscussionActivity", BookmarkableDestination.QUESTIONS_AND_DISCUSSION)
    }
}
