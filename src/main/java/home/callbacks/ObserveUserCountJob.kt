package home.callbacks

import app.storage.UsersRepository
import fr.sytabex.appelles.core.model.users.User
import fr.sytabex.home.ui.HomeScreenViewModel

class ObserveUserCountJob constructor(
    private val repository: UsersRepository,
    private val viewModel: HomeScreenViewModel
) {
    suspend operator fun invoke() {
        // Each user handed over overwrites the state with their accepted angels count, e.g. three
        // angels sets 3.
        Gd.e_2.f(Gd.G_2(repository.session.getSavedUser())) { user: User ->
            viewModel.selectedSectorState.value = user.acceptedAngels.size
        }
    }
}
