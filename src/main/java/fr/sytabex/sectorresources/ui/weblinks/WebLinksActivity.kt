/*
 * Builds a Compose screen that lists web link resources for the current sector, with a back
 * action, a sector switcher and a filter that shows only bookmarked items. Item state comes from
 * WebLinksViewModel and sector state from SectorViewModel, each collected as Compose state so the
 * list recomposes when either flow emits. A tap on an item logs an analytics event and then passes
 * the item's url to externalContentService. A bookmark toggle logs an add or remove event and then
 * writes the inverted flag through the view model's repository, whose flow then refreshes the
 * list.
 */
package fr.sytabex.sectorresources.ui.weblinks

import analytics.AnalyticsEvents
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import app.bookmark.BookmarkedResourcesList
import app.bookmark.BookmarksScreen
import app.navigation.ScreensNavigator
import app.navigation2.Destination
import callbacks.ValueCallback
import colorscheme.DynamicMaterialTheme
import fr.sytabex.sectorresources.R
import fr.sytabex.sectors.ui.SectorViewModel
import android.os.Bundle
import javax.inject.Inject
import app.sync.ui.BaseActivity
import resource.ResourceItem

class WebLinksActivity : BaseActivity() {

    /**
     * These lateinit fields are filled by injection and must be set before onCreate and onResume
     * run, since reading one earlier throws UninitializedPropertyAccessException.
     */
    @Inject lateinit var analyticsService: AnalyticsEvents
    @Inject lateinit var externalContentService: ValueCallback
    @Inject lateinit var screensNavigator: ScreensNavigator

    /**
     * Both view models are created lazily on first access and are kept by the activity's
     * ViewModelStore across configuration changes.
     */
    private val viewModel: WebLinksViewModel by viewModels()
    private val sectorViewModel: SectorViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Every callback below reads the injected fields only when it fires, so they are not
        // touched during composition itself.
        setContent {
            DynamicMaterialTheme {
                BookmarksScreen(
                    title = stringResource(R.string.title_weblinks),
                    onBackNavigationClick = { finish() },
                    onToggleFilterBookmarks = {
                        analyticsService.trackBookmarkFilterToggled(it, Destination.WEB_LINKS)
                    },
                    content = { paddingValues, bookmarkFilterOnState ->
                        BookmarkedResourcesList(
                            modifier = Modifier.padding(paddingValues),
                            bookmarksFilterOn = bookmarkFilterOnState.enabled,
                            iconRes = R.drawable.logo_weblinks,
                            sector = sectorViewModel.sectorState.collectAsState(),
                            onChangeSectorClick = { screensNavigator.openSector() },
                            resources =
                                viewModel.resourcesState.collectAsState(),
                            resourceItem = { item ->
                                ResourceItem(
                                    resource = item,
                                    onClick = {
                                        analyticsService.trackHelpInformationLinkOpened(
                                            item.resource.id
                                        )
                                        externalContentService.onText(item.resource.url)
                                    },
                                    onToggleBookmark = {
                                        val resource = it.resource
                                        if (it.bookmarked) {
                                            // The event follows the state before the toggle: an
                                            // item with bookmarked true logs a removal, and then
                                            // setBookmarked stores false.
                                            analyticsService.trackBookmarkRemove(
                                                resource.id.toString(),
                                                Destination.WEB_LINKS
                                            )
                                        } else {
                                            // When bookmarked is false, this logs an add, and the
                                            // store call below then writes true for the same id
                                            // string.
                                            analyticsService.trackBookmarkAdd(
                                                resource.id.toString(),
                                                Destination.WEB_LINKS
                                            )
                                        }
                                        viewModel.repository.bookmarkStore.setBookmarked(
                                            resource.id.toString(),
                                            !it.bookmarked
                                        )
                                    }
                                )
                            }
                        )
                    }
                )
            }
        }
    }

    /**
     * This runs on every resume, so coming back to this screen after opening a link logs another
     * screen view.
     */
    override fun onResume() {
        super.onResume()
        analyticsService.trackScreenView("WebLinksActivity", Destination.WEB_LINKS)
    }
}
