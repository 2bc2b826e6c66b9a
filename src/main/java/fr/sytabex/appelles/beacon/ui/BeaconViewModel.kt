/*
 * Hilt view model that exposes an analytics service, the beacon address store and the beacon
 * service toggle; the toggle is injected as the scheduler implementation but kept under its
 * interface type.
 */
package fr.sytabex.appelles.beacon.ui

import analytics.AnalyticsEvents
import androidx.lifecycle.ViewModel
import app.beacon2.BeaconServiceToggle
import app.beacon2.BeaconServiceCheckerScheduler as BeaconServiceToggleImpl
import beacon.BeaconAddressStore
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

@HiltViewModel
class BeaconViewModel @Inject constructor(
    val analyticsService: AnalyticsEvents,
    beaconServiceToggle: BeaconServiceToggleImpl,
    val beaconStore: BeaconAddressStore
) : ViewModel() {
    /**
     * Same as in GalvoRaViewModel: callers see only the BeaconServiceToggle
     * interface, not the implementation.
     */
    val beaconServiceToggle: BeaconServiceToggle = beaconServiceToggle
}
