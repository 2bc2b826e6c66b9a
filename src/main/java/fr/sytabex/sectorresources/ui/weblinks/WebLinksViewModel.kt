/*
 * Exposes the repository's web link resources to the screen as a StateFlow.
 */
package fr.sytabex.sectorresources.ui.weblinks

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.weblinks.WebLinkResources
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.stateIn

class WebLinksViewModel(val repository: WebLinkResources) : ViewModel() {

    /**
     * Eagerly starts collecting when the model is created, and the value stays an empty list until
     * the first emission.
     */
    val resourcesState = repository.webLinkResources
        .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())
}
