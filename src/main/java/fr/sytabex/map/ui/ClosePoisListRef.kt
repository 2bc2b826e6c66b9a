/*
 * Same pattern for closePoisList: invoke launches it in viewModelScope and returns at once.
 */
package fr.sytabex.map.ui

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch

class ClosePoisListRef(
    private val viewModel: GallaVioViewModel
) : Function0<Unit> {

    override fun invoke() {
        viewModel.viewModelScope.launch {
            closePoisList(viewModel)
        }
    }
}
