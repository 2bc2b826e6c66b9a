/*
 * Shows the account's confirmation state as one card, picking its text, color and tap handling
 * from a boolean State; reading that State during composition redraws the card when the value
 * changes.
 */
package app.account.ui

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import app.ui.common.TextCard

@Composable
fun AccountConfirmationStatus(
    modifier: Modifier = Modifier,
    isAccountConfirmed: State<Boolean>,
    onUnConfirmedAccountClick: () -> Unit
) {
    // A confirmed account gets primary color and no click handler; an unconfirmed one gets error
    // color and passes taps to onUnConfirmedAccountClick.
    if (isAccountConfirmed.value) {
        TextCard(
            modifier = modifier,
            text = stringResource(R.string.account_successfully_confirmed),
            color = MaterialTheme.colorScheme.primary,
            onClick = null
        )
    } else {
        TextCard(
            modifier = modifier,
            text = stringResource(R.string.account_not_confirmed_MSG),
            color = MaterialTheme.colorScheme.error,
            onClick = onUnConfirmedAccountClick
        )
    }
}
