package fr.sytabex.contacts.ui

import androidx.compose.runtime.Composable
import app.contacts.lists.ContactLists
import navigation.AppNavigator
import navigation.ContactsViewModel
import navigation.NavEntry
import state.rememberFlowState

class ContactsScreenContent(
    private val activity: ContactsActivity,
    private val viewModel: ContactsViewModel,
) : @Composable (NavEntry) -> Unit {
    @Composable
    override fun invoke(
        entry: NavEntry,
    ) {
        // Tab requests are cleared on consumption by copying with the first field set to null, so
        // the same request is not handled twice.
        ContactLists(
            onTabRequestConsumed = {
                val tabRequestState = activity.tabRequestState
                tabRequestState.value = tabRequestState.value.copy(null)
            },
            onBackClick = {
                activity.finish()
            },
            onProtectorsBannerClick = {
                AppNavigator.navigate(viewModel, "protector_invitation")
            },
            onProtectedBannerClick = {
                AppNavigator.navigate(viewModel, "protection_offer")
            },
            tabRequests =
                rememberFlowState(
                    activity.tabRequestState,
                ),
        )
    }
}
