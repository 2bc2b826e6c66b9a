/*
 * Exposes the repository's helplines to the screen as a StateFlow.
 */
package fr.sytabex.sectorresources.ui.helplines

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import helplines.HelplinesRepository
import javax.inject.Inject
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.stateIn

@HiltViewModel
class HelplinesViewModel @Inject constructor (
    internal val dependencies: HelplinesRepository,
): ViewModel() {
    /**
     * Eager sharing starts collecting in viewModelScope when the view model is created, before any
     * UI subscribes; until the first emission, readers see an empty list.
     */
    internal val uiState = dependencies.helplinesResources.stateIn(
        scope = viewModelScope,
        started = SharingStarted.Eagerly,
        initialValue = emptyList(),
    )
}
