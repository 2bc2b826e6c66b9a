/*
 * Lays out the account screen's two actions, logout and account deletion, side by side in one row.
 * Each click goes straight to the caller's callback, and nothing is handled here.
 */
package app.account.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource

@Composable
internal fun AccountButtons(
  modifier: Modifier = Modifier,
  onLogoutClick: () -> Unit,
  onDeleteAccountClick: () -> Unit,
) {
  Row(
    modifier = modifier,
    horizontalArrangement = Arrangement.spacedBy(dimensionResource(R.dimen.dialog_button_spacing)),
    verticalAlignment = Alignment.Top,
  ) {
    Button(
      onClick = onLogoutClick,
      modifier = Modifier.weight(1f),
    ) {
      Text(
        text = stringResource(R.string.account_logout_button),
      )
    }
    Button(
      onClick = onDeleteAccountClick,
      modifier = Modifier.weight(1f),
      colors = ButtonDefaults.buttonColors(
        containerColor = MaterialTheme.colorScheme.errorContainer,
        contentColor = MaterialTheme.colorScheme.onErrorContainer,
      ),
    ) {
      Text(
        text = stringResource(R.string.account_delete_account_button),
      )
    }
  }
}
