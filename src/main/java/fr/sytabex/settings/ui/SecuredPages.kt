package fr.sytabex.settings.ui

/**
 * Opens the account page, behind the biometric lock when the user turned it on; a refused
 * authentication shows in the settings' error state.
 */
internal suspend fun openAccount(activity: SettingsActivity) {
    activity.openAccountPageUseCase(null).onFailure { activity.errorState.value = it }
}

/** Opens the alerts history, behind the biometric lock like the account page. */
internal suspend fun openHistory(activity: SettingsActivity) {
    activity.openAlertsHistoryPageUseCase(null).onFailure { activity.errorState.value = it }
}
