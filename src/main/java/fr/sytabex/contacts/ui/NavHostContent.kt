package fr.sytabex.contacts.ui

import androidx.compose.runtime.Composable
import app.compose.ContactPickerScreen
import navigation.ContactsViewModel
import navigation.NavEntry

class NavHostContent(
    private val viewModel: ContactsViewModel,
) : @Composable (NavEntry) -> Unit {
    @Composable
    override fun invoke(
        entry: NavEntry,
    ) {
        ContactPickerScreen(
            onBackClick = {
                viewModel.reload()
            },
            onCreateProtectorRequest = { contactEmail ->
                viewModel.reload()
                viewModel.backStack.lastOrNull()?.savedStateHandle?.set("contactEmail", contactEmail)
            },
        )
    }
}
