package fr.sytabex.app_elles.user

import data.readItems
import fr.sytabex.app_elles.viewmodels.UserViewModel
import kotlinx.coroutines.CancellationException
import timber.log.Timber

/**
 * Reads the user's state that the phone published before the view model started listening.
 */
suspend fun UserStatusSyncJob(viewModel: UserViewModel) {
    try {
        viewModel.dataClient.readItems(PATH_USER_STATUS) { UserStatusHandler(it, viewModel) }
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Timber.w(e, "Reading the user status failed")
    }
}
