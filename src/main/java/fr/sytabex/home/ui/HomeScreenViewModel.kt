/*
 * Exposes home screen state as StateFlows started eagerly in viewModelScope: two advertisement
 * slots picked from separate createFlow() streams, the protection status from PlaybackController,
 * and the set of live alert ids. The init block launches ObserveUserCountJob with this view model
 * after all property initializers have run.
 */
package fr.sytabex.home.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.advertisement.AdvertisementsFlowFactory
import app.alert.PlaybackController
import app.alert3.ProtectionStatus
import app.storage.UsersRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import fr.sytabex.appelles.core.model.resources.Advertisement
import home.callbacks.FirstAdvertisementSelector
import home.callbacks.ObserveUserCountJob
import home.callbacks.SecondAdvertisementSelector
import javax.inject.Inject
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.mapLatest
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

@OptIn(ExperimentalCoroutinesApi::class)
@HiltViewModel
class HomeScreenViewModel @Inject constructor(
  advertisementsFlowFactory: AdvertisementsFlowFactory,
  alertService: PlaybackController,
  usersRepository: UsersRepository
) : ViewModel() {

  /**
   * Angels count starts at 0. Only the read-only view below is exposed.
   */
  @JvmField
  val angelsCountState = MutableStateFlow(0)

  /**
   * Must stay below angelsCountState: initializers run top to bottom, and reading it earlier would
   * hit null.
   */
  @JvmField
  val angelsCountFlow: StateFlow<Int> = angelsCountState.asStateFlow()

  @JvmField
  val firstAdvertisementFlow: StateFlow<Advertisement?> =
    advertisementsFlowFactory.createFlow()
      .mapLatest(FirstAdvertisementSelector()::invoke)
      .stateIn(
        scope = viewModelScope,
        started = SharingStarted.Eagerly,
        initialValue = null
      )

  @JvmField
  val secondAdvertisementFlow: StateFlow<Advertisement?> =
    advertisementsFlowFactory.createFlow()
      .mapLatest(SecondAdvertisementSelector()::invoke)
      .stateIn(
        scope = viewModelScope,
        started = SharingStarted.Eagerly,
        initialValue = null
      )

  @JvmField
  val protectionStatusFlow: StateFlow<ProtectionStatus> = alertService.getPositionFlow()

  @JvmField
  val liveReceivedAlertIdsFlow: StateFlow<Set<Long>> = alertService.getAlertsCurrentStateFlow()
    .map { alerts -> alerts.map { it.alertId }.toSet() }
    .stateIn(viewModelScope, SharingStarted.Eagerly, emptySet())

  init {
    viewModelScope.launch { ObserveUserCountJob(usersRepository, this@HomeScreenViewModel)() }
  }
}
