/*
 * Turns the repository's advices-with-bookmarks flow into a state that starts empty and collects
 * only while observed; the repository stays public for reuse.
 */
package fr.sytabex.sectorresources.ui.advices

import advicedata.RequestFactory
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.stateIn

class AdvicesViewModel(val repository: RequestFactory) : ViewModel() {

    val advicesState = repository.advicesWithBookmarksFlow
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(), emptyList())
}
