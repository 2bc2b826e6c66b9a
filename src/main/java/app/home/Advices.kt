/*
 * AdvicesScreen collects the advice list from a Hilt-provided view model as Compose state and
 * passes it to AdvicesList. AdvicesList uses that list only to decide whether to show a single
 * tinted text button. A click goes straight to the caller's onClick, and the button displays none
 * of the advices itself.
 */
package app.home

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTagsAsResourceId
import androidx.hilt.navigation.compose.hiltViewModel
import app.R
import app.resources.bookmarks.AdviceResource
import app.ui.common.TextButton
import fr.sytabex.sectorresources.ui.advices.AdvicesViewModel

@Composable
fun AdvicesScreen(
	modifier: Modifier = Modifier,
	model: AdvicesViewModel = hiltViewModel(),
	onClick: () -> Unit
) {
	// Reading the collected value here means every new list emitted by advicesState recomposes the
	// screen with the latest list.
	AdvicesList(
		modifier = modifier,
		resources = model.advicesState.collectAsState().value,
		onClick = onClick
	)
}

@OptIn(ExperimentalComposeUiApi::class)
@Composable
fun AdvicesList(
	modifier: Modifier = Modifier,
	resources: List<AdviceResource>,
	onClick: () -> Unit
) {
	// An empty list emits nothing at all, so no placeholder or blank space is left in the caller's
	// layout.
	if (resources.isNotEmpty()) {
		// SrcIn keeps the icon's shape but replaces its colours with onPrimary.
		TextButton(
			// Exposes the test tag as a resource id for UI tests
			modifier = modifier.semantics { testTagsAsResourceId = true }.testTag("homeButtonAdvices"),
			iconRes = R.drawable.ic_advices_small,
			text = stringResource(R.string.home_advices),
			onClick = onClick,
			colorFilter = ColorFilter.tint(MaterialTheme.colorScheme.onPrimary, BlendMode.SrcIn)
		)
	}
}
