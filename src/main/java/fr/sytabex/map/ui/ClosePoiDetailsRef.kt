/*
 * Runs closePoiDetails in the view model's scope; invoke returns without waiting for it.
 */
package fr.sytabex.map.ui

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch

class ClosePoiDetailsRef(
    private val viewModel: GallaVioViewModel
) : Function0<Unit> {

    override fun invoke() {
        viewModel.viewModelScope.launch {
            closePoiDetails(viewModel)
        }
    }
}
