/*
 * Shows the home screen's helplines button only when the helplines view model holds at least one
 * resource. HelplinesButton collects the model's state and passes the list to
 * HelplinesButtonContent, which decides visibility on emptiness alone, so the content function can
 * be previewed or tested with a plain list.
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
import app.resources.bookmarks.HelplineResource
import app.ui.common.TextButton
import fr.sytabex.sectorresources.R
import fr.sytabex.sectorresources.ui.helplines.HelplinesViewModel

@Composable
fun HelplinesButton(
    modifier: Modifier = Modifier,
    model: HelplinesViewModel = hiltViewModel(),
    onClick: () -> Unit,
) {
    // Collection follows the lifecycle, so updates pause while the screen is below started, and
    // each new list recomposes the button.
    val helplinesState = model.uiState.collectAsStateWithLifecycle().value
    HelplinesButtonContent(modifier, helplinesState, onClick)
}

@Composable
fun HelplinesButtonContent(
    modifier: Modifier = Modifier,
    resources: List<HelplineResource>,
    onClick: () -> Unit,
) {
    // An empty list emits nothing, so the button takes no space.
    if (resources.isNotEmpty()) {
        TextButton(
            modifier = modifier
                .semantics { testTagsAsResourceId = true }
                .testTag("homeButtonHelplines"),
            iconRes = R.drawable.ic_home_helplines,
            text = stringResource(R.string.home_button_helplines),
            onClick = onClick,
            colorFilter = ColorFilter.tint(MaterialTheme.colorScheme.onPrimary),
        )
    }
}
