package fr.sytabex.app_elles.data.viewmodel.user

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.storage.UsersRepository
import app.user2.SynchronizeUserDataUseCase
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/**
 * User View Model
 */
class UserViewModel(
    usersRepository: UsersRepository,
    private val userUseCase: SynchronizeUserDataUseCase,
) : ViewModel() {
    /**
     * Eagerly starts collecting the saved user now and keeps collecting until the view model is
     * cleared.
     */
    init {
        // keep the saved user flow shared in the view model scope
        usersRepository.session.userFlow.stateIn(viewModelScope, SharingStarted.Eagerly, null)
        // load user data
        viewModelScope.launch {
            // Runs once per view model instance and is cancelled if the view model is cleared
            // first.
            userUseCase()
        }
    }
}
