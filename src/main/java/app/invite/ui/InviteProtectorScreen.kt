/*
 * Lays out the invite-protector screen as a scrollable column on a surface-variant background. The
 * column holds a card with the email form and an outlined button for taking the email from
 * contacts. All state is hoisted: values and callbacks come from the caller and are only
 * forwarded. uiState drives both the card's choice between the button and the spinner and the
 * enabled state of the contacts button.
 */
package app.invite.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import app.ui.state.UiState

@Composable
fun InviteProtector(
    modifier: Modifier = Modifier,
    uiState: UiState<Unit>,
    email: String,
    enabled: Boolean,
    onEmailChanged: (String) -> Unit,
    onGetEmailFromContactsClick: () -> Unit,
    onInviteProtectorClick: () -> Unit
) {
    // Only the Surface takes the caller's modifier. The inner elements start from a fresh
    // Modifier.
    Surface(
        modifier = modifier.fillMaxWidth(),
        color = MaterialTheme.colorScheme.surfaceVariant
    ) {
        // Padding comes before verticalScroll, so it stays fixed around the scrolling area.
        // rememberScrollState keeps the scroll position across recompositions.
        Column(
            modifier = Modifier
                .padding(dimensionResource(R.dimen.spaced_content_padding))
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(dimensionResource(R.dimen.spaced_content_padding)),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The background colours set the form card apart from the surface-variant backdrop.
            Card(
                modifier = Modifier
                    .fillMaxWidth(),
                colors = CardDefaults.cardColors(
                    containerColor = MaterialTheme.colorScheme.background,
                    contentColor = MaterialTheme.colorScheme.onBackground
                )
            ) {
                EmailCardContent(
                    email = email,
                    enabled = enabled,
                    onEmailChanged = onEmailChanged,
                    uiState = uiState,
                    onClick = onInviteProtectorClick
                )
            }

            // This button is disabled only while loading, the same condition that hides the invite
            // button, so the email cannot be replaced mid-request. Unlike the invite button, it
            // ignores the enabled flag.
            OutlinedButton(
                onClick = onGetEmailFromContactsClick,
                enabled = uiState !is UiState.Loading,
                colors = ButtonDefaults.outlinedButtonColors(
                    containerColor = MaterialTheme.colorScheme.background,
                    contentColor = MaterialTheme.colorScheme.primary
                ),
                content = outlinedButtonContent
            )
        }
    }
}
