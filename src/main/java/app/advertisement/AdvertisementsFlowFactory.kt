/*
 * Builds an advertisements flow fed by the preferences' selected-sector flow.
 */
package app.advertisement

import app.preferences.AppPreferences

class AdvertisementsFlowFactory(
    val repository: AppPreferences,
) {
    fun createFlow() = AdvertisementsFlow(repository.selectedSectorFlow)
}
