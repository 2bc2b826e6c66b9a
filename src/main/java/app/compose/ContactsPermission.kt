package app.compose

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Contacts
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.google.accompanist.permissions.ExperimentalPermissionsApi
import com.google.accompanist.permissions.PermissionState
import com.google.accompanist.permissions.shouldShowRationale

/**
 * Shows a contacts icon, a message chosen by the permission status and a button that requests the permission.
 */
@OptIn(ExperimentalPermissionsApi::class)
@Composable
fun ContactsPermissionStatus(
    modifier: Modifier = Modifier,
    readContactsPermissionState: PermissionState
) {
    // The same dimension sets both the outer padding and the gap between icon, text and button, so
    // all spacing stays equal.
    Column(
        modifier = modifier.padding(dimensionResource(id = R.dimen.content_padding)),
        verticalArrangement = Arrangement.spacedBy(dimensionResource(id = R.dimen.content_padding)),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The icon is decorative, with a null description; the text below carries the message.
        Icon(
            imageVector = Icons.Filled.Contacts,
            contentDescription = null,
            modifier = Modifier.size(48.dp),
            tint = MaterialTheme.colorScheme.primary
        )

        // The first string id is used when a rationale should be shown, the second otherwise.
        Text(
            text = stringResource(
                id = if (readContactsPermissionState.status.shouldShowRationale) {
                    R.string.contacts_permission_rationale
                } else {
                    R.string.contacts_permission_text
                }
            ),
            modifier = Modifier.fillMaxWidth()
        )

        // The button is shown whatever the status; each tap requests the permission.
        Button(
            onClick = { readContactsPermissionState.launchPermissionRequest() },
            content = ButtonComposables.buttonLambda
        )
    }
}
