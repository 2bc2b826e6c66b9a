/*
 * Computes a protection flag from the session user's role. On creation it refreshes the user and,
 * each time the flag is emitted as false, asks the user service to send a confirmation email.
 */
package fr.sytabex.contacts.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import app.storage.UsersRepository
import app.user.UserServiceApi

class ContactsActivityViewModel(
    usersRepository: UsersRepository, private val userService: UserServiceApi
) : ViewModel() {
    // True when the current user's role has its lowest flag bit set.
    val protectionFlow =
        usersRepository.session.userFlow.map { user ->
            val role = user?.role
            // Only bit 0 counts. For example, flags 3 gives 3 and 1 = 1, so true; flags 2 gives 0,
            // so false. A null user or role gives false.
            role != null && (role.flags.toInt() and 1) == 1
        }

    init {
        viewModelScope.launch {
            usersRepository.refreshUser()
        }

        viewModelScope.launch {
            protectionFlow.collectLatest {
                if (!it) {
                    userService.sendConfirmationEmail(true)
                }
            }
        }
    }
}
