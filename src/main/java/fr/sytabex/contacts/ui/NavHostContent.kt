/*
 * Navigation destination for the contact picker, which hands a selected email back to the screen
 * below it.
 */
package fr.sytabex.contacts.ui

import androidx.compose.runtime.Composable
import app.compose.ContactPickerScreen
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

class NavHostContent(
    private val viewModel: NavHostController,
) : @Composable (NavBackStackEntry) -> Unit {
    @Composable
    override fun invoke(
        entry: NavBackStackEntry,
    ) {
        ContactPickerScreen(
            onBack = {
                viewModel.popBackStack()
            },
            onContactEmailSelected = { contactEmail ->
                viewModel.popBackStack()
                viewModel.currentBackStackEntry?.savedStateHandle?.set("contactEmail", contactEmail)
            },
        )
    }
}
