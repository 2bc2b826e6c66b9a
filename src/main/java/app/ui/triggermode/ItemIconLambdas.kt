package app.ui.triggermode

import G.b_2
import androidx.compose.foundation.layout.g_2
import androidx.compose.runtime.Composable
import app.ui.common.Header

/**
 * Content of a lazy list header item.
 */
internal object ItemIconLambdas {
    /**
     * Held in an object, so every header item shares this one lambda and its fixed resource ids.
     */
    val itemIconLambda: @Composable b_2.() -> Unit = {
        Header(
            modifier = g_2.a,
            iconRes = 2131230962,
            contentDescriptionRes = 2131886910
        )
    }
}
