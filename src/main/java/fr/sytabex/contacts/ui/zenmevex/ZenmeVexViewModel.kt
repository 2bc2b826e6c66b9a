/*
 * Mirrors the current session user's email into state, and state is null when there is no user.
 * collectLatest drops work for an older user value as soon as a newer one arrives.
 */
package fr.sytabex.contacts.ui.zenmevex

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import app.storage.UsersRepository

class ZenmeVexViewModel(
    usersRepository: UsersRepository,
) : ViewModel() {
    private val mutableState: MutableStateFlow<String?> = MutableStateFlow(null)
    val state: StateFlow<String?> = mutableState.asStateFlow()

    init {
        viewModelScope.launch {
            usersRepository.session.userFlow.collectLatest {
                val currentUser = it
                // Before the first user value arrives, state keeps its initial null. After that, a
                // null user also sets null, and any other user sets that user's email.
                mutableState.value =
                    when (currentUser) {
                        null -> {
                            null
                        }
                        else -> {
                            currentUser.email
                        }
                    }
            }
        }
    }
}
