/*
 * Renders an advice resource as a scaffolded screen: a toolbar titled from the advice, a floating
 * button that toggles the bookmark, and a lazy list with one card per advice block. AdviceScreen
 * reads the State value inside each slot, so those slots recompose when the resource changes.
 * While the resource is null, the title is empty, no button is shown and the list is empty. Block
 * cards only display text and hand link clicks back to the caller, passing the whole block.
 */
package app.advice

import androidx.compose.animation.Crossfade
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowForward
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import app.resources.bookmarks.AdviceResource
import app.ui.common.Toolbar
import fr.sytabex.appelles.core.model.resources.AdviceBlock

/**
 * Each optional text field is drawn only when non-null, stacked with content_padding spacing, so a
 * block with every field null and no link renders as an empty padded card.
 */
@Composable
fun AdviceBlockContent(
    modifier: Modifier = Modifier, block: AdviceBlock, onAdviceBlockLinkClick: (AdviceBlock) -> Unit
) {
    Card(modifier = modifier, colors = CardDefaults.cardColors(
        containerColor = MaterialTheme.colorScheme.surface,
        contentColor = MaterialTheme.colorScheme.onSurface
    )) {
        Column(
            modifier = Modifier.padding(dimensionResource(id = R.dimen.content_padding)),
            verticalArrangement = Arrangement.spacedBy(dimensionResource(id = R.dimen.content_padding))
        ) {
            block.title?.let {
                Text(
                    text = it,
                    style = MaterialTheme.typography.titleLarge
                )
            }
            block.subtitle?.let {
                Text(
                    text = it,
                    style = MaterialTheme.typography.titleMedium
                )
            }
            block.content?.let {
                Text(
                    text = it,
                    style = MaterialTheme.typography.bodyMedium
                )
            }
            // The link row appears only for a non-null, non-empty URL; the callback receives the
            // block rather than the URL, so opening the link is left to the caller.
            if (block.externalLinkUrl?.isNotEmpty() == true) {
                // The outer row fills the width while the inner clickable row wraps its content,
                // so only the icon and label react to taps.
                Row(modifier = Modifier.fillMaxWidth()) {
                    Row(
                        modifier = Modifier.clickable { onAdviceBlockLinkClick(block) },
                        horizontalArrangement = Arrangement.spacedBy(dimensionResource(id = R.dimen.item_spacing))
                    ) {
                        Icon(
                            imageVector = Icons.Filled.ArrowForward,
                            contentDescription = null,
                            modifier = Modifier.size(24.dp),
                            tint = MaterialTheme.colorScheme.primary
                        )
                        // A null or empty label falls back to advice_link_default; for example, a
                        // label of "" shows the default string.
                        Text(
                            text = block.externalLinkLabel?.takeIf { it.isNotEmpty() }
                                ?: stringResource(id = R.string.advice_link_default),
                            style = MaterialTheme.typography.bodyMedium.copy(textDecoration = TextDecoration.Underline)
                        )
                    }
                }

            }
        }
    }
}

/**
 * adviceResource is passed as a State rather than a plain value, so each Scaffold slot that reads
 * it recomposes on its own.
 */
@Composable
fun AdviceScreen(
    adviceResource: State<AdviceResource?>,
    onBackNavigationClick: () -> Unit,
    onToggleBookmark: (AdviceResource) -> Unit,
    onAdviceBlockLinkClick: (AdviceBlock) -> Unit
) {
    Scaffold (
        topBar = {
            val title = adviceResource.value?.advice?.title ?: ""
            Toolbar(title = title, onBack = { onBackNavigationClick() })
        },
        floatingActionButton = {
            val resource = adviceResource.value
            if (resource != null) {
                // The click passes the resource captured in this composition, so the callback gets
                // the snapshot whose bookmarked flag is currently shown.
                FloatingActionButton(onClick = {
                    onToggleBookmark(resource)
                }) {
                    // Crossfade animates between the "true" and "false" texts whenever the
                    // bookmarked flag changes.
                    Crossfade(targetState = resource.bookmarked, label = "") { bookmarked ->
                        Text(text = bookmarked.toString())
                    }
                }
            }
        }) { paddingValues ->
        Surface(
            modifier = Modifier.padding(paddingValues),
            color = MaterialTheme.colorScheme.surfaceVariant,
            contentColor = MaterialTheme.colorScheme.onSurfaceVariant
        ) {
            // A null resource or null advice yields an empty list instead of skipping the
            // LazyColumn.
            val blocks: List<AdviceBlock> = adviceResource.value?.advice?.blocks ?: emptyList()

            LazyColumn {
                // No key is given, so items are tracked by position in the list.
                this.items(items = blocks) { block ->
                    AdviceBlockContent(modifier = Modifier.fillMaxWidth(), block=block, onAdviceBlockLinkClick=onAdviceBlockLinkClick)
                }
            }
        }
    }
}
