/*
 * Shows the web links button on the home screen only when the web links view model holds at least
 * one resource. WebLinksButton collects resourcesState and passes the list to
 * WebLinksButtonContent, which owns the visibility rule.
 */
@file:OptIn(ExperimentalComposeUiApi::class)

package app.home
import androidx.compose.material3.MaterialTheme
import androidx.compose.ui.semantics.testTagsAsResourceId
import androidx.compose.ui.ExperimentalComposeUiApi

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.semantics
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import app.resources.bookmarks.WebLinkResource
import app.ui.common.TextButton
import fr.sytabex.sectorresources.R
import fr.sytabex.sectorresources.ui.weblinks.WebLinksViewModel

@Composable
fun WebLinksButton(
    modifier: Modifier = Modifier,
    model: WebLinksViewModel = hiltViewModel(),
    onClick: () -> Unit,
) {
    // Collected with lifecycle awareness, so each new list recomposes the button and re-checks
    // emptiness.
    val webLinksState = model.resourcesState.collectAsStateWithLifecycle().value
    WebLinksButtonContent(modifier, webLinksState, onClick)
}

@Composable
fun WebLinksButtonContent(
    modifier: Modifier = Modifier,
    resources: List<WebLinkResource>,
    onClick: () -> Unit,
) {
    // An empty list emits nothing, so callers get no button and no test tag to find.
    if (resources.isNotEmpty()) {
        // The tint uses onPrimary from the current Material theme.
        TextButton(
            modifier = modifier
                .semantics { testTagsAsResourceId = true }
                .testTag("homeButtonWebLinks"),
            iconRes = R.drawable.ic_home_web_links,
            text = stringResource(R.string.home_button_weblinks),
            onClick = onClick,
            colorFilter = ColorFilter.tint(MaterialTheme.colorScheme.onPrimary)
        )
    }
}
