/*
 * Shows a themed list of advice resources with a bookmark filter, the current sector and a
 * bookmark toggle on each item, and reports user actions to analytics. onCreate builds the Compose
 * tree and feeds it the advices and sector state flows from two view models. Opening an item
 * starts the details activity with the advice id as an extra, then logs the open. A bookmark
 * toggle logs an add or a remove based on the item's current flag, then writes the inverted flag
 * through the view model's repository.
 */
package fr.sytabex.sectorresources.ui.advices.list

import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import app.bookmark.BookmarksScreen
import app.bookmark.BookmarkedResourcesList
import app.navigation.ScreensNavigator
import app.navigation2.Destination
import app.resources.bookmarks.AdviceResource
import analytics.AnalyticsEvents
import colorscheme.DynamicMaterialTheme
import app.sync.ui.BaseActivity
import common.ResourceItem
import fr.sytabex.sectorresources.R
import fr.sytabex.sectorresources.ui.advices.AdvicesViewModel
import fr.sytabex.sectorresources.ui.advices.details.AdviceDetailsActivity
import fr.sytabex.sectors.ui.SectorViewModel

class AdvicesActivity :
    BaseActivity() {

    /**
     * Both view models are created lazily on first access, belong to this activity and outlive
     * configuration changes.
     */
    private val advicesViewModel: AdvicesViewModel by viewModels()
    private val sectorViewModel: SectorViewModel by viewModels()

    /**
     * Both lateinit services are read only inside UI callbacks and onResume, so they must be set
     * before the screen is shown; reading them unset throws UninitializedPropertyAccessException.
     */
    lateinit var screensNavigator: ScreensNavigator
    lateinit var analyticsService: AnalyticsEvents

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            DynamicMaterialTheme {
                // Back navigation finishes the activity. Opening an item puts advice.id under a
                // fixed extra key string, so the details activity has to read the same key.
                BookmarksScreen(
                    title = stringResource(R.string.advices_title),
                    onBackNavigationClick = { finish() },
                    onToggleFilterBookmarks = ::onToggleFilterBookmarks,
                    content = { paddingValues, bookmarkFilterOnState ->
                        BookmarkedResourcesList(
                            modifier = Modifier.padding(paddingValues),
                            bookmarksFilterOn = bookmarkFilterOnState.enabled,
                            iconRes = R.drawable.bookmarks_empty,
                            sector = sectorViewModel.sectorState.collectAsState(),
                            onChangeSectorClick = { screensNavigator.openSector() },
                            resources = advicesViewModel.advicesState.collectAsState(),
                            resourceItem = { resource ->
                                ResourceItem(
                                    item = resource,
                                    onOpenItem = {
                                        val advice = resource.advice
                                        val id = advice.id
                                        val intent =
                                            Intent(
                                                this@AdvicesActivity,
                                                AdviceDetailsActivity::class.java,
                                            )
                                        intent.putExtra(
                                            "fr.sytabex.app_elles.EXTRA_ADVICE_ID",
                                            id,
                                        )
                                        startActivity(intent)
                                        analyticsService.trackAdviceOpened(
                                            adviceId = advice.id,
                                        )
                                    },
                                    onBookmark = ::onToggleBookmark,
                                )
                            },
                        )
                    },
                )
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so coming back from the details screen logs another screen view.
        analyticsService.trackScreenView(
            screenClass = "AdvicesActivity",
            from = Destination.ADVICES,
        )
    }

    /**
     * Changes no state itself: the list gets the filter flag from bookmarkFilterOnState, and this
     * callback only reports it.
     */
    private fun onToggleFilterBookmarks(enabled: Boolean) {
        analyticsService.trackBookmarkFilterToggled(
            activated = enabled,
            from = Destination.ADVICES,
        )
    }

    private fun onToggleBookmark(item: AdviceResource) {
        val destination = Destination.ADVICES
        val id = item.advice.id
        // This is the state before the toggle: for example, true logs a removal and then stores
        // false.
        val bookmarked = item.bookmarked
        if (bookmarked) {
            analyticsService.trackBookmarkRemove(
                resourceId = id.toString(),
                from = destination,
            )
        } else {
            analyticsService.trackBookmarkAdd(
                resourceId = id.toString(),
                from = destination,
            )
        }

        // Store the inverted bookmark state for this advice
        val bookmarks = advicesViewModel.repository.bookmarks
        // The key uses the same string form as the analytics resourceId, so id 42 becomes "42" in
        // both places.
        val itemId = id.toString()
        bookmarks.setBookmarked(itemId, !bookmarked)
    }
}
