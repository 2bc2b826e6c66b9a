package fr.sytabex.contacts.ui

import androidx.compose.runtime.Composable
import navigation.AppNavigator
import navigation.ContactsViewModel
import navigation.NavEntry
import protectorinvitation.ProtectorInvitationScreen

class EmailDetailContent(
    private val viewModel: ContactsViewModel,
) : @Composable (NavEntry) -> Unit {
    @Composable
    override fun invoke(
        entry: NavEntry,
    ) {
        ProtectorInvitationScreen(
            contactEmail = entry.savedStateHandle.get<String>("contactEmail"),
            onBackClick = {
                viewModel.reload()
            },
            onSelectProtectorClick = {
                AppNavigator.navigate(viewModel, "contact_picker")
            },
        )
    }
}
