/*
 * Holds the text slots for PermissionsDialog: contentLambda labels the confirm button,
 * dismissButtonLambda fills the dialog title and cancelButtonLambda fills its body text.
 */
package app.home

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

internal object PermissionDialogLambdas {
    val contentLambda: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(id = R.string.ok),
        )
    }

    val dismissButtonLambda: @Composable () -> Unit = {
        Text(
            text = stringResource(id = R.string.home_permissions_dialog_title),
        )
    }

    val cancelButtonLambda: @Composable () -> Unit = {
        Text(
            text = stringResource(id = R.string.home_permissions_dialog_text),
        )
    }
}
