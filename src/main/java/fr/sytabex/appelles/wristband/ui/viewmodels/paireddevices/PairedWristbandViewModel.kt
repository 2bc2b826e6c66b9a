/*
 * Exposes the stored wristband as a read-only state flow of WristbandState, which is null when no
 * wristband is stored. The value is seeded from the store at construction and then updated from
 * the store's observation stream.
 */
package fr.sytabex.appelles.wristband.ui.viewmodels.paireddevices

import analytics.AnalyticsEvents
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import app.wristband.toWristbandState
import app.wristband.WristbandState
import app.wristband2.WristbandStore

@HiltViewModel
class PairedWristbandViewModel @Inject constructor(
    val analyticsService: AnalyticsEvents,
    val wristbandStore: WristbandStore,
) : ViewModel() {

    /**
     * Seeded synchronously, so readers such as the bonding screen's onResume see the current
     * wristband before collection starts.
     */
    private val _wristbandState: MutableStateFlow<WristbandState?> =
        MutableStateFlow(wristbandStore.getWristband()?.toWristbandState())

    val wristbandState: StateFlow<WristbandState?>
        get() = _wristbandState.asStateFlow()

    init {
        // Collection stops when viewModelScope is cancelled as the view model is cleared.
        viewModelScope.launch {
            wristbandStore.observeWristband()
                .map { it?.toWristbandState() }
                .collect { _wristbandState.value = it }
        }
    }
}
