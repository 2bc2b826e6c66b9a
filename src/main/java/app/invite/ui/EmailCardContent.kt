/*
 * Renders the body of the invite card: a title, the email field and, below it, either the invite
 * button or a progress spinner, chosen by uiState. No state is held here; the email text and the
 * enabled flag come from the caller, and edits and clicks go back through onEmailChanged and
 * onClick.
 */
package app.invite.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import app.ui.common.EmailTextField
import app.ui.state.UiState

/**
 * Declared on ColumnScope, so it can only be called from inside a column-scoped lambda, such as
 * the Card content in InviteProtector.
 */
@Composable
fun ColumnScope.EmailCardContent(
    email: String,
    enabled: Boolean,
    onEmailChanged: (String) -> Unit,
    uiState: UiState<Unit>,
    onClick: () -> Unit
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(dimensionResource(R.dimen.default_content_padding)),
        verticalArrangement = Arrangement.spacedBy(dimensionResource(R.dimen.spaced_content_padding)),
        horizontalAlignment = Alignment.Start
    ) {

        Text(
            text = stringResource(R.string.title_fill_email_of_protector),
            style = MaterialTheme.typography.titleMedium
        )

        // The field is always marked valid here, because no validation result is passed in.
        EmailTextField(email = email, enabled = enabled, onEmailChanged = onEmailChanged, isValid = true)

        // While loading, the button is replaced by a spinner, so the invite cannot be pressed
        // again until the state changes. Any state other than Loading shows the button.
        if(uiState !is UiState.Loading) {
            Button(
                modifier = Modifier.align(Alignment.CenterHorizontally),
                onClick = onClick,
                enabled = enabled,
                content = buttonContent
            )
        }
        else {
            CircularProgressIndicator(modifier = Modifier.align(Alignment.CenterHorizontally))
        }
    }
}
