/*
 * Shows a two-tab header above a horizontal pager, and both are driven by one caller-supplied
 * PagerState. The selected tab and its indicator follow the pager's current page. Tapping a tab
 * scrolls the pager to that page. The second tab carries a badge whose number comes from the view
 * model's pager flow. Each page shows its own screen and passes one of the two click callbacks
 * through unchanged.
 */
package app.contacts.lists

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerState
import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.TabRowDefaults
import androidx.compose.material3.TabRowDefaults.tabIndicatorOffset
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.hilt.navigation.compose.hiltViewModel
import fr.sytabex.contacts.R
import fr.sytabex.contacts.ui.lists.ContactsListsPagerViewModel
import kotlinx.coroutines.launch
import app.contacts.relationships.ProtectedContactsScreen
import protectors.ui.Screen as ContactsForProtectionTalksScreen

/**
 * The caller owns pagerState, so the page count and the starting page are set outside this
 * composable. This composable only reads the state and scrolls it.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun ContactListsPager(
    modifier: Modifier = Modifier,
    model: ContactsListsPagerViewModel = hiltViewModel(),
    pagerState: PagerState,
    onInviteProtectorClick: () -> Unit,
    onOfferProtectionClick: () -> Unit,
) {
    // Number of pending relationships, shown as a badge on the second tab
    val pendingCount by model.pager.collectAsState(initial = 0)
    // scrollToPage is a suspend function and tab onClick is not, so each click launches it in this
    // composition-bound scope. The scope is cancelled when the composable leaves the composition.
    val scope = rememberCoroutineScope()

    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // The indicator is offset to the tab position at currentPage, so it moves whenever the
        // pager settles on a new page.
        TabRow(
            selectedTabIndex = pagerState.currentPage,
            indicator =
                { tabPositions ->
                    TabRowDefaults.Indicator(Modifier.tabIndicatorOffset(tabPositions[pagerState.currentPage]))
                },
        ) {
            // scrollToPage jumps straight to the page without animating, for example from page 1
            // to page 0.
            Tab(
                selected = pagerState.currentPage == 0,
                onClick = { scope.launch { pagerState.scrollToPage(0) } },
                text = { Text(stringResource(id = R.string.my_protectors)) },
            )
            Tab(
                selected = pagerState.currentPage == 1,
                onClick = { scope.launch { pagerState.scrollToPage(1) } },
                text = {
                    BadgedBox(
                        badge = {
                            if (pendingCount > 0) {
                                // The badge is drawn only when the count is above zero, so a count
                                // of 0 shows just the label.
                                Badge(modifier = Modifier.align(Alignment.TopEnd)) {
                                    Text(pendingCount.toString().trim())
                                }
                            }
                        },
                    ) {
                        Text(stringResource(id = R.string.my_protected_contacts))
                    }
                },
            )
        }

        // The when has no else branch, so any page index other than 0 or 1 renders nothing.
        HorizontalPager(state = pagerState) { page ->
            when (page) {
                0 ->
                    ContactsForProtectionTalksScreen(
                        modifier = Modifier.fillMaxSize(),
                        onInviteProtectorClick = onInviteProtectorClick,
                    )

                1 ->
                    ProtectedContactsScreen(
                        modifier = Modifier.fillMaxSize(),
                        onOfferProtectionClick = onOfferProtectionClick,
                    )
            }
        }
    }
}
