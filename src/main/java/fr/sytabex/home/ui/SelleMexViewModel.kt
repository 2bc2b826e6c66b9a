/*
 * Holds the OrganisationAdvertisement list from SelleMexFlowFactory.sectorsFlow() as a StateFlow
 * for the UI.
 */
package fr.sytabex.home.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import sellemex.SelleMexFlowFactory
import dagger.hilt.android.lifecycle.HiltViewModel
import fr.sytabex.appelles.core.model.resources.OrganisationAdvertisement
import javax.inject.Inject
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn

@HiltViewModel
class SelleMexViewModel @Inject constructor(
  selleMexFlowFactory: SelleMexFlowFactory
) : ViewModel() {

  /**
   * Collection starts at construction and ends when viewModelScope is cancelled on clear;
   * observers see an empty list until the first emission.
   */
  @JvmField
  val advertisements: StateFlow<List<OrganisationAdvertisement>> =
    selleMexFlowFactory.sectorsFlow()
      .stateIn(
        scope = viewModelScope,
        started = SharingStarted.Eagerly,
        initialValue = emptyList()
      )
}
