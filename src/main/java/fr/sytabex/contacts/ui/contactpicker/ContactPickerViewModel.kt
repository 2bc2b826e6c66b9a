/*
 * Holds the contacts the picker shows, filtered by a search text kept in SavedStateHandle under
 * "contactsFilter" and with the signed-in user's own email removed. Callers fill deviceContacts;
 * the init coroutine combines it with the filter and the session's user flow and writes each
 * result into visibleContacts. The pipeline lives as long as viewModelScope.
 */
package fr.sytabex.contacts.ui.contactpicker

import app.contacts.GetDeviceContactsUseCase
import app.resources.bookmarks.LocalContact
import app.storage.UsersRepository
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch

class ContactPickerViewModel(
    val getAvailableDeviceContactsUseCase: GetDeviceContactsUseCase,
    private val contactRepository: UsersRepository,
    val savedStateHandle: SavedStateHandle,
) : ViewModel() {

    var loaded: Boolean = false

    val deviceContacts = MutableStateFlow(emptyList<LocalContact>())

    val contactsFilter = savedStateHandle.getStateFlow("contactsFilter", "")
    val visibleContacts = MutableStateFlow(emptyList<LocalContact>())

    init {
        viewModelScope.launch {
            // Case-insensitive substring match on name or email; the empty default filter keeps
            // every contact, and "ann" keeps "Joanna".
            val filteredDeviceContacts = deviceContacts.combine(contactsFilter) { deviceContacts, contactsFilter ->
                deviceContacts.filter { contact ->
                    contact.displayName.contains(contactsFilter, ignoreCase = true) ||
                            contact.email.contains(contactsFilter, ignoreCase = true)
                }
            }
            val userFlow = contactRepository.session.userFlow
            // Hide the signed-in user from the selectable contacts
            filteredDeviceContacts.combine(userFlow) { deviceContacts, user ->
                val userEmail = user?.email
                // With no signed-in user, userEmail is null and every contact is kept; this
                // comparison is exact and case-sensitive.
                deviceContacts.filter { it.email != userEmail }
            }.collectLatest {
                // combine also waits for a first value from userFlow, so visibleContacts stays
                // empty until that flow emits.
                visibleContacts.value = it
            }
        }
    }
}
