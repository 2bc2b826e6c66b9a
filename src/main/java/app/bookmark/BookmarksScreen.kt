/*
 * Builds a scaffold whose top bar shows the title, a back button and a filter toggle, and passes
 * the body its padding plus a FeatureToggle over the same filter state.
 */
package app.bookmark

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Scaffold
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun BookmarksScreen(
    title: String,
    onBackNavigationClick: () -> Unit,
    onToggleFilterBookmarks: (Boolean) -> Unit,
    content: @Composable (PaddingValues, FeatureToggle) -> Unit,
) {
    // remember keeps this flag across recompositions; it starts off, and the top-bar toggle and
    // the content both use this single instance.
    val filterState = remember { mutableStateOf(false) }
    Scaffold(topBar = {
        TopAppBar(
            title = { ToolbarTitle(title).Content() },
            navigationIcon = { BackNavigationButton(onBackNavigationClick).Content() },
            actions = { with(TopBarActions(onToggleFilterBookmarks, filterState)) { Content() } },
        )
    }, content = { paddingValues: PaddingValues ->
        content(paddingValues, FeatureToggle(filterState))
    })
}
