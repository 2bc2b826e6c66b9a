/*
 * Hilt view model that GalvoRaActivity uses to store the chosen beacon address and switch the
 * beacon service on; the injected scheduler is exposed only as a BeaconServiceToggle.
 */
package fr.sytabex.appelles.beacon.ui

import androidx.lifecycle.ViewModel
import app.beacon2.BeaconServiceToggle
import app.beacon2.BeaconServiceCheckerScheduler as BeaconServiceToggleImpl
import beacon.BeaconAddressStore
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

@HiltViewModel
class GalvoRaViewModel @Inject constructor(
    beaconServiceToggle: BeaconServiceToggleImpl,
    val beaconStore: BeaconAddressStore
) : ViewModel() {
    val beaconServiceToggle: BeaconServiceToggle = beaconServiceToggle
}
