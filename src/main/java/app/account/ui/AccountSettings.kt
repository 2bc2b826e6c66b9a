/*
 * Lays out the account settings screen from State holders and callbacks supplied by the caller,
 * keeping no state of its own apart from the scroll position. The header, name and email fields,
 * confirmation status and change-password link scroll together in a weighted column. The logout
 * and delete buttons stay fixed below that column. Each user action is forwarded unchanged to its
 * callback.
 */
package app.account.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import app.ui.common.EmailField
import app.ui.message.TextFieldData

@Composable
fun AccountSettingsContent(
    modifier: Modifier = Modifier,
    avatarUrl: State<String>,
    onEditAvatarClick: () -> Unit,
    displayNameData: State<TextFieldData>,
    onDisplayNameChanged: (String) -> Unit,
    emailData: State<TextFieldData>,
    onEmailChanged: (String) -> Unit,
    isAccountConfirmed: State<Boolean>,
    onUnConfirmedAccountClick: () -> Unit,
    onChangePasswordClick: () -> Unit,
    onLogoutClick: () -> Unit,
    onDeleteAccountClick: () -> Unit
) {
    // fillMaxSize gives this column a bounded height, which the weight(1f) child needs so it can
    // take the space left after AccountButtons and scroll within it.
    Column(
        modifier = modifier.fillMaxSize().padding(dimensionResource(R.dimen.padding_s)),
        verticalArrangement = Arrangement.spacedBy(dimensionResource(R.dimen.padding_s)),
        horizontalAlignment = Alignment.Start
    ) {
        // Scrollable settings area; the account buttons stay below it
        Column(
            modifier = Modifier.weight(1f).fillMaxWidth().verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(dimensionResource(R.dimen.padding_s)),
            horizontalAlignment = Alignment.Start
        ) {
            // The header shows the live text of the name field, so an edit to the name appears in
            // the header on the next recomposition.
            AccountHeader(avatarUrl = avatarUrl, displayName = displayNameData.value.text, onEditClick = onEditAvatarClick)

            EmailTextField(
                modifier = Modifier.fillMaxWidth(),
                displayNameData = displayNameData,
                onDisplayNameChanged = onDisplayNameChanged
            )

            EmailField(
                modifier = Modifier.fillMaxWidth(),
                emailData = emailData,
                onEmailChanged = onEmailChanged
            )

            AccountConfirmationStatus(
                isAccountConfirmed = isAccountConfirmed,
                onUnConfirmedAccountClick = onUnConfirmedAccountClick
            )

            // Only the text's own bounds respond to taps, not the full width of the column.
            Text(
                text = stringResource(R.string.change_password),
                modifier = Modifier.clickable { onChangePasswordClick() },
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.bodyLarge
            )
        }

        // Sits outside the scrolling column, so these buttons stay visible however long the
        // settings list grows.
        AccountButtons(
            modifier = Modifier.fillMaxWidth(),
            onLogoutClick = onLogoutClick ,
            onDeleteAccountClick = onDeleteAccountClick,
        )
    }
}
