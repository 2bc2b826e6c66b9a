/*
 * Connects a contact picker view model to a scaffolded screen that shows a toolbar and then either
 * a searchable contact list or a permission status view. ContactPickerScreen collects the model's
 * visible contacts and filter text as Compose state. It builds callbacks that load device
 * contacts, store the search text and report the chosen contact's email. ContactPickerContent
 * checks READ_CONTACTS and, while it is granted, calls the load callback before showing the search
 * UI.
 */
package app.compose

import android.Manifest
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.hilt.navigation.compose.hiltViewModel
import app.resources.bookmarks.LocalContact
import app.ui.common.Toolbar
import app.compose.ContactSearchComposables.ContactSearch
import com.google.accompanist.permissions.ExperimentalPermissionsApi
import com.google.accompanist.permissions.isGranted
import com.google.accompanist.permissions.rememberPermissionState
import fr.sytabex.contacts.ui.contactpicker.ContactPickerViewModel

@OptIn(ExperimentalPermissionsApi::class)
@Composable
internal fun ContactPickerContent(
    modifier: Modifier = Modifier,
    contacts: State<List<LocalContact>>,
    searchText: State<String>,
    onBack: () -> Unit,
    onContactsPermissionGranted: () -> Unit,
    onSearchTextChanged: (String) -> Unit,
    onContactSelected: (LocalContact) -> Unit
){
    Scaffold(
        modifier = modifier,
        topBar = {
            Toolbar(stringResource(R.string.share_post), onBack)
        },
        content = { paddingValues ->
            val permissionState = rememberPermissionState(
                Manifest.permission.READ_CONTACTS
            )

            if(permissionState.status.isGranted) {
                // This runs during composition, so it repeats on every recomposition while the
                // permission is granted. The callback must tolerate repeated calls, which
                // ContactPickerScreen handles with its loaded flag.
                onContactsPermissionGranted()

                ContactSearch(
                    modifier = Modifier.fillMaxSize().padding(paddingValues),
                    contacts = contacts,
                    searchText = searchText,
                    onSearchTextChanged = onSearchTextChanged,
                    onContactSelected = onContactSelected
                )
            } else {
                ContactsPermissionStatus(
                    modifier = Modifier.fillMaxSize().padding(paddingValues),
                    readContactsPermissionState = permissionState
                )
            }
        },
    )
}

@Composable
fun ContactPickerScreen(
    modifier: Modifier = Modifier,
    model: ContactPickerViewModel = hiltViewModel(),
    onBack: () -> Unit,
    onContactEmailSelected: (String) -> Unit
) {
    // collectAsState without an initial value starts from each flow's current value.
    val filteredContacts: State<List<LocalContact>> = model.visibleContacts.collectAsState()
    val searchText: State<String> = model.contactsFilter.collectAsState()
    // Device contacts are loaded only once, the first time the permission is granted
    val onPermissionGranted = {
        if(! model.loaded) {
            // The flag is set before the load call, so a recomposition during loading cannot start
            // a second load. It stays true even if loading fails, so a failed load is not
            // attempted again.
            model.loaded = true
            // Only a success result writes deviceContacts; otherwise it keeps its previous value.
            model.getAvailableDeviceContactsUseCase(null).onSuccess { contacts ->
                model.deviceContacts.value = contacts
            }
        }
    }

    // The text is written to the saved state handle under "contactsFilter" instead of through a
    // model method.
    val onSearchTextChanged: (String) -> Unit = { model.savedStateHandle["contactsFilter"] = it }

    // Only the email leaves this screen; the rest of the contact is dropped.
    val onContactSelected = { contact: LocalContact ->
        onContactEmailSelected(contact.email)
    }

    ContactPickerContent(
        modifier = modifier,
        contacts = filteredContacts,
        searchText = searchText,
        onBack = onBack,
        onContactsPermissionGranted = onPermissionGranted,
        onSearchTextChanged = onSearchTextChanged,
        onContactSelected = onContactSelected
    )
}
