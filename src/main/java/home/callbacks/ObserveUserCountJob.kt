/*
 * Mirrors the saved user's accepted-angel count into angelsCountState for as long as the calling
 * coroutine collects.
 */
package home.callbacks

import app.storage.UsersRepository
import kotlinx.coroutines.flow.filterNotNull
import fr.sytabex.appelles.core.model.users.User
import fr.sytabex.home.ui.HomeScreenViewModel

class ObserveUserCountJob constructor(
    private val repository: UsersRepository,
    private val viewModel: HomeScreenViewModel
) {
    suspend operator fun invoke() {
        // Null emissions are skipped, keeping the previous count shown.
        repository.savedUserFlow.filterNotNull().collect { user: User ->
            viewModel.angelsCountState.value = user.getAcceptedAngels().size
        }
    }
}
