/*
 * Builds a new SelleMexFlow over the preferences' selectedSectorFlow on each call.
 */
package sellemex

import app.preferences.AppPreferences

class SelleMexFlowFactory(
    val sectorRepository: AppPreferences,
) {

    fun sectorsFlow(): SelleMexFlow =
        SelleMexFlow(sectorRepository.selectedSectorFlow)
}
