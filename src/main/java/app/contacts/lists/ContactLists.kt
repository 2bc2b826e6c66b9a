/*
 * Shows the contacts list screen as a toolbar above a pager, with an error dialog on top when
 * needed. A tab request passed in from outside scrolls the pager to that tab, and a callback then
 * reports it as consumed so the caller can clear it. The current page picks which screen view is
 * sent to analytics. The invite action comes from the toolbar icon, shown only on page 0, or from
 * the pager. It runs the view model's submission and then either calls onInviteProtector or stores
 * the error, which keeps ErrorDialog open until it is dismissed.
 */
package app.contacts.lists

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.viewModelScope
import app.navigation2.Destination
import app.ui.common.ToolbarFromResource
import fr.sytabex.contacts.R
import fr.sytabex.contacts.ui.lists.ContactsListsViewModel
import kotlinx.coroutines.launch
import app.ui.dialog.ErrorDialog

@OptIn(ExperimentalFoundationApi::class)
@Composable
fun ContactLists(
    modifier: Modifier = Modifier,
    model: ContactsListsViewModel = hiltViewModel(),
    contactListTabRequestState: State<ContactListTabRequestState>,
    onBack: () -> Unit,
    onConsumeTabRequestReceived: () -> Unit,
    onInviteProtector: () -> Unit,
    onOfferProtectionClick: () -> Unit
) {
    // Holds the last failure from submitDaltaVo; while it is non-null the ErrorDialog below is
    // shown, and dismissing resets it to null.
    val inError = remember { mutableStateOf<Throwable?>(null) }
    // The pager calls DefaultTabProvider as its page count lambda, so the count always comes from
    // BeaconBluetoothAdapter.tabCount().
    val pagerState: PagerState = rememberPagerState(pageCount = DefaultTabProvider)

    // Moves the pager to a tab requested from outside, then reports the request as handled
    LaunchedEffect(contactListTabRequestState.value) {
        // A null request skips both the scroll and the consume callback. animateScrollToPage
        // suspends, so the callback runs only after the scroll ends. If a new request restarts the
        // effect first, the old one is never consumed.
        contactListTabRequestState.value.tabRequestReceived?.let {
            pagerState.animateScrollToPage(it.pageIndex)
            onConsumeTabRequestReceived()
        }
    }

    // Only page 1 maps to PROTECTED_CONTACTS; page 0 and any other index count as PROTECTORS, so
    // page 2 would be tracked as the protectors screen.
    val selectedTab =
        if (pagerState.currentPage == 1) BeaconBluetoothAdapter.PROTECTED_CONTACTS else BeaconBluetoothAdapter.PROTECTORS

    // Keyed on the selected tab, so a screen view is tracked once per tab change, not on every
    // recomposition.
    LaunchedEffect(selectedTab) {
        when (selectedTab) {
            BeaconBluetoothAdapter.PROTECTORS -> {
                model.analyticsService.trackScreenView(
                    screenClass = "ContactsListsViewModel",
                    from = Destination.ProtectiveContact.PROTECTIVE_CONTACT,
                )
            }

            BeaconBluetoothAdapter.PROTECTED_CONTACTS -> {
                model.analyticsService.trackScreenView(
                    screenClass = "ContactsListsViewModel",
                    from = Destination.ProtectedContact.PROTECTED_CONTACT,
                )
            }
        }
    }

    // The toolbar icon and the pager's invite button share this lambda. It launches in
    // viewModelScope, so leaving this composable does not cancel a running submission.
    val onClickIcon: () -> Unit = {
        model.viewModelScope.launch {
            model.submitDaltaVo(
                onSuccess = onInviteProtector,
                onError = { inError.value = it },
            )
        }
    }

    Scaffold(topBar = {
        ToolbarFromResource(
            titleRes = R.string.app_menu_contacts_list,
            onBack = onBack,
            actions = {
                AnimatedVisibility(
                    visible = pagerState.currentPage == 0,
                ) {
                    // Only present while page 0 is current; AnimatedVisibility animates the icon
                    // in and out as the pager moves.
                    showActionIcon(
                        onClick = onClickIcon
                    )
                }
            }
        )
    }) { paddingValues ->
        ContactListsPager(
            modifier = modifier.padding(paddingValues),
            pagerState = pagerState,
            onInviteProtectorClick = onClickIcon,
            onOfferProtectionClick = onOfferProtectionClick
        )
    }
    // Whenever an error is stored the dialog shows; dismissing sets the state back to null, which
    // removes it on the next recomposition.
    inError.value?.let { error ->
        ErrorDialog(error = error, onDismissRequest = { inError.value = null })
    }
}
