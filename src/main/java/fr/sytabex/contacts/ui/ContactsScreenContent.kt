/*
 * Navigation destination showing the contact lists. Back finishes the activity, and two actions
 * open the protector_invitation and protection_offer routes. The activity's tab request state is
 * passed in as Compose state and is also cleared by the screen.
 */
package fr.sytabex.contacts.ui

import androidx.compose.runtime.Composable
import app.contacts.lists.ContactLists
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import androidx.compose.runtime.collectAsState

class ContactsScreenContent(
    private val activity: ContactsActivity,
    private val viewModel: NavHostController,
) : @Composable (NavBackStackEntry) -> Unit {
    @Composable
    override fun invoke(
        entry: NavBackStackEntry,
    ) {
        ContactLists(
            onConsumeTabRequestReceived = {
                val tabRequestState = activity.tabRequestState
                tabRequestState.value = tabRequestState.value.copy(null)
            },
            onBack = {
                activity.finish()
            },
            onInviteProtector = {
                viewModel.navigate("protector_invitation")
            },
            onOfferProtectionClick = {
                viewModel.navigate("protection_offer")
            },
            contactListTabRequestState =
                activity.tabRequestState.collectAsState(),
        )
    }
}
