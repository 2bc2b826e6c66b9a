/*
 * Shows one advice, picked by an integer intent extra, as a Compose screen. The advice state is
 * derived from the view model's advices-with-bookmarks flow and shared in the view model's scope.
 * Bookmark toggles and link clicks feed analytics and the repository's bookmark store, and a
 * screen view is tracked on each start.
 */
package fr.sytabex.sectorresources.ui.advices.details

import app.advice.AdviceScreen
import app.sync.ui.BaseActivity
import advicedata.AdviceBlocksFlow
import analytics.AnalyticsEvents
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.lifecycle.viewModelScope
import callbacks.ValueCallback
import colorscheme.DynamicMaterialTheme
import fr.sytabex.appelles.core.model.resources.Advice
import fr.sytabex.appelles.core.model.resources.AdviceBlock
import app.resources.bookmarks.AdviceResource
import fr.sytabex.sectorresources.ui.advices.AdvicesViewModel
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.stateIn
import app.navigation2.Destination

class AdviceDetailsActivity : BaseActivity() {

    /**
     * Must be assigned before onStart runs, because onStart and the callbacks read it; an
     * unassigned read throws UninitializedPropertyAccessException.
     */
    lateinit var analyticsService: AnalyticsEvents
    lateinit var externalContentService: ValueCallback
    private val viewModel by viewModels<AdvicesViewModel>()
    /**
     * Lazy so the intent is read only when first needed; a missing extra yields 0.
     */
    private val adviceId by lazy { intent.getIntExtra(EXTRA_ADVICE_ID, DEFAULT_INDEX) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            DynamicMaterialTheme {
                // Keyed on adviceId, so the derived state is built once for this id rather than on
                // every recomposition; it holds null until the flow first emits.
                val advice = remember(adviceId) {
                    AdviceBlocksFlow(viewModel.repository.advicesWithBookmarksFlow, adviceId)
                        .stateIn(
                            viewModel.viewModelScope,
                            SharingStarted.WhileSubscribed(),
                            null
                        )
                }
                    .collectAsState()
                AdviceScreen(
                    adviceResource = advice,
                    onBackNavigationClick = ::finish,
                    onToggleBookmark = ::onToggleBookmark,
                    onAdviceBlockLinkClick = ::onAdviceBlockLinkClick
                )
            }
        }
    }

    // Reports the change first, then stores the inverted bookmark state.
    private fun onToggleBookmark(advice: AdviceResource) {
        val selectMenuItem = Destination.WEB_LINKS
        // The analytics event follows the current flag: a bookmarked advice reports removal,
        // otherwise addition.
        if (advice.bookmarked) analyticsService.trackBookmarkRemove(
            advice.resource.id.toString(),
            selectMenuItem
        ) else analyticsService.trackBookmarkAdd(
            advice.resource.id.toString(),
            selectMenuItem
        )
        // The id is stringified the same way for analytics and storage, and the stored value is
        // the inverse of the flag the screen showed.
        viewModel.repository.bookmarks.setBookmarked(
            id = advice.resource.id.toString(),
            bookmarked = !advice.bookmarked
        )
    }

    private fun onAdviceBlockLinkClick(block: AdviceBlock) {
        // Blocks without an external link are ignored; otherwise the link is handed to the
        // callback before the open is tracked.
        block.externalLinkUrl?.let { link ->
            externalContentService.onText(link)
            analyticsService.trackAdviceBlockLinkOpened(block.id)
        }
    }

    override fun onStart() {
        super.onStart()
        // onStart runs on every return to the foreground, so each one counts as a new screen view.
        analyticsService.trackScreenView("AdviceDetailsActivity", Destination.ADVICE)
    }

    companion object {
        private const val DEFAULT_INDEX = 0

        const val EXTRA_ADVICE_ID = "fr.sytabex.app_elles.EXTRA_ADVICE_ID"
    }
}
