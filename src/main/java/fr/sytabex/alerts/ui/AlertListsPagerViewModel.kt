/*
 * Feeds an alerts pager from the playback controller. One coroutine mirrors the current alerts
 * into alertListFlow as a Success list. Another tracks how many alerts there are and emits on
 * refreshFlow whenever that number grows. Toggling the deletion reminder is handed to a
 * continuation that runs in viewModelScope.
 */
package fr.sytabex.alerts.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.alert.PlaybackController
import app.alerts.UpdateAlertDeletionRemindersUseCase
import alerts.tabs.setAlertDeletionReminderEnabledContinuation
import app.common.ValueHolder
import app.preferences.AppPreferences
import app.ui.state.LoadState
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class AlertListsPagerViewModel(
    private val alertService: PlaybackController,
    val alertPreferences: UpdateAlertDeletionRemindersUseCase, preferencesHolder: ValueHolder<AppPreferences>
) : ViewModel() {

    private val alertListState = MutableStateFlow<LoadState>(LoadState.Idle)
    val alertListFlow = alertListState.asStateFlow()

    private val alertCountState = MutableStateFlow(0)
    val alertCountFlow = alertCountState.asStateFlow()

    val hasMoreAlerts = preferencesHolder.value.alertDeletionRemindersEnabledFlow

    /**
     * There is no replay, so a refresh emitted while nothing collects refreshFlow is lost.
     */
    private val refreshRequests = MutableSharedFlow<Unit>()
    val refreshFlow = refreshRequests.asSharedFlow()

    init {
        viewModelScope.launch {
            alertService.getCurrentAlertsFlow().collect { alerts ->
                alertListState.value = LoadState.Success(alerts.toList())
            }
        }

        viewModelScope.launch {
            alertService.getAlertsCurrentStateFlow().collect { count ->
                if (count.size > alertCountState.value) {
                    refreshRequests.emit(Unit)
                }
                // This is updated after the comparison, so the next emission is compared against
                // this size.
                alertCountState.value = count.size
            }
        }
    }

    fun setAlertDeletionReminderEnabled(enabled: Boolean) {
        viewModelScope.launch(block = setAlertDeletionReminderEnabledContinuation(this, enabled))
    }
}
