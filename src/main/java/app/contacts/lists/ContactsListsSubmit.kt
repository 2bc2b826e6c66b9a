package app.contacts.lists

import fr.sytabex.contacts.ui.lists.ContactsListsViewModel

/** Requests a new angel relationship and reports the result to [onSuccess] or [onError]. */
suspend fun ContactsListsViewModel.submitDaltaVo(
    onSuccess: () -> Unit,
    onError: (Throwable) -> Unit,
) {
    // Exactly one callback runs, and a failure passes its Throwable to onError.
    contactsService.execute(null).fold(
        onSuccess = { onSuccess() },
        onFailure = { error -> onError(error) },
    )
}
