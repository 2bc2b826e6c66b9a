/*
 * Renders an advertisement as a home image card, with the descriptor's categoryLabel as the image
 * URL, title as the button text and detailUrl as the content description.
 */
package app.home

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import app.resources.bookmarks.ResourceDescriptor

object AdvertisementCard {
    @Composable
    fun showAdvertisementCard(
        modifier: Modifier = Modifier,
        advertisement: ResourceDescriptor,
        onClick: () -> Unit,
    ) {
        HomeImageCard(
            modifier = modifier,
            imageUrl = advertisement.categoryLabel,
            buttonText = advertisement.title,
            contentDescription = advertisement.detailUrl,
            onClick = onClick,
        )
    }
}
