/*
 * Reads an observable advertisement and, once it holds a value, shows it through
 * AdvertisementCard, handing that same advertisement back to the caller's click handler.
 */
package app.home

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import fr.sytabex.appelles.core.model.resources.Advertisement

object AdvertisementPanel {
    @Composable
    fun showAdvertisement(
        modifier: Modifier = Modifier,
        advertisement: State<Advertisement?>,
        onClick: (Advertisement) -> Unit,
    ) {
        // Reading value here subscribes this composable to the state, so the card appears once an
        // advertisement arrives.
        val it = advertisement.value
        // Nothing is shown until an advertisement is available
        if (it != null) {
            AdvertisementCard.showAdvertisementCard(
                modifier = modifier,
                advertisement = it,
                onClick = {
                    onClick(it)
                },
            )
        }
    }
}
