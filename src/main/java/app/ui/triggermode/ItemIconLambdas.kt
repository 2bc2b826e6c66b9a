/*
 * Stores a lazy-list header item body as a composable lambda, ready to pass as an item's content.
 */
package app.ui.triggermode

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.ui.Modifier
import androidx.compose.runtime.Composable
import app.ui.common.Header

/**
 * Content of a lazy list header item.
 */
internal object ItemIconLambdas {
    /**
     * Renders a full-width Header showing the trigger-mode image, described by its string
     * resource.
     */
    val itemIconLambda: @Composable LazyItemScope.() -> Unit = {
        Header(
            modifier = Modifier.fillMaxWidth(),
            iconRes = R.drawable.img_header_trigger_modes,
            contentDescriptionRes = R.string.trigger_mode_header_description
        )
    }
}
