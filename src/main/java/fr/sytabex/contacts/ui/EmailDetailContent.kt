/*
 * Navigation destination for the protector invitation screen. It opens the contact_picker route
 * when the user wants an email taken from their contacts.
 */
package fr.sytabex.contacts.ui

import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import app.invite.ui.ProtectorInvitationScreens.ProtectorInvitationScreen

class EmailDetailContent(
    private val viewModel: NavHostController,
) : @Composable (NavBackStackEntry) -> Unit {
    @Composable
    override fun invoke(
        entry: NavBackStackEntry,
    ) {
        ProtectorInvitationScreen(
            protectorEmail = entry.savedStateHandle.get<String>("contactEmail"),
            onBack = {
                viewModel.popBackStack()
            },
            onGetEmailFromContactsClick = {
                viewModel.navigate("contact_picker")
            },
        )
    }
}
