package fr.sytabex.alerts.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.alert.PlaybackController
import app.alerts.UpdateAlertDeletionRemindersUseCase
import app.di.PreferencesHolder
import app.preferences.AppPreferences
import app.ui.state.LoadState
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class AlertListsPagerViewModel(
    private val alertService: PlaybackController,
    private val alertPreferences: UpdateAlertDeletionRemindersUseCase, preferencesHolder: PreferencesHolder
) : ViewModel() {

    private val alertListState = MutableStateFlow<LoadState>(LoadState.Idle)
    val alertListFlow = alertListState.asStateFlow()

    private val alertCountState = MutableStateFlow(0)
    val alertCountFlow = alertCountState.asStateFlow()

    /**
     * This cast throws ClassCastException if the holder's preferences are not AppPreferences.
     */
    val hasMoreAlerts = (preferencesHolder.preferences as AppPreferences).getAlertDeletionRemindersEnabledFlow()

    /**
     * With no replay, an emit made while nothing collects is lost.
     */
    private val refreshRequests = MutableSharedFlow<Unit>()
    val refreshFlow = refreshRequests.asSharedFlow()

    init {
        viewModelScope.launch {
            alertService.getAlertSetFlow().collect { alerts ->
                alertListState.value = LoadState.Success(alerts)
            }
        }

        viewModelScope.launch {
            alertService.getAlertCountFlow().collect { count ->
                if (count.size > alertCountState.value) {
                    refreshRequests.emit(Unit)
                }
                alertCountState.value = count.size
            }
        }
    }

}
