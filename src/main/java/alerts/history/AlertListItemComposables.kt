/*
 * Row composables for lazy lists. spacerItem and dividerItem both call spacerModifier with a
 * full-width modifier, so they render alike, while progressItem shows ListProgressIndicator with
 * horizontal padding read from a dimension resource.
 */
package alerts.history

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import components.spacerModifier

internal val spacerItem: @Composable LazyItemScope.() -> Unit = {
    spacerModifier(
        modifier = Modifier.fillMaxWidth(),
    )
}

internal val progressItem: @Composable LazyItemScope.() -> Unit = {
    ListProgressIndicator(
        modifier = Modifier.padding(horizontal = dimensionResource(2131166013)),
    )
}

internal val dividerItem: @Composable LazyItemScope.() -> Unit = {
    spacerModifier(
        modifier = Modifier.fillMaxWidth(),
    )
}
