/*
 * Holds a user-modification use case, exposed through its interface type, together with a users
 * repository for a dialog; it has no logic of its own.
 */
package fr.sytabex.account.ui.dialogs.brirora

import androidx.lifecycle.ViewModel
import app.storage.UsersRepository
import app.user2.ModifyUserUseCase
import app.user2.ModifyUserUseCaseImpl

class BriroRaDialogViewModel(
    modificationsStore: ModifyUserUseCaseImpl,
    val analyticsService: UsersRepository
) : ViewModel() {
    val modificationsStore: ModifyUserUseCase = modificationsStore
}
