/*
 * Same wrapping as the first advertisement item, but for the second slot. It hands
 * showAdvertisement the padded, full-width modifier tagged "advertisement2" with its own semantics
 * object, plus the state and click callback.
 */
package app.home

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.semantics.semantics
import app.home.AdvertisementPanel.showAdvertisement
import fr.sytabex.appelles.core.model.resources.Advertisement

/**
 * The advertisement is held as State, so the value read is the one current at composition, not at
 * construction.
 */
class Advertisement2ItemContent(
    private val advertisements: State<Advertisement?>,
    private val onAdvertisementClick: (Advertisement?) -> Unit,
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        showAdvertisement(
            Modifier
                .fillMaxWidth()
                .padding(
                    vertical = dimensionResource(id = R.dimen.lreId_margin_default),
                    horizontal = dimensionResource(id = R.dimen.lreId_margin_large),
                )
                .semantics(properties = Advertisement2SemanticsLambda)
                .testTag("advertisement2"),
            advertisements,
            onAdvertisementClick,
        )
    }
}
