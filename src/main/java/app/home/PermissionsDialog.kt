/*
 * Shows an alert dialog that asks the user to open permission settings. The confirm button calls
 * onOpenPermissions, and dismissing the dialog calls onDismissRequest. The title, body and button
 * texts come from PermissionDialogLambdas. No dismiss button is supplied, so the dialog can only
 * be closed through the confirm button or a dismiss request.
 */
@file:OptIn(ExperimentalComposeUiApi::class)

package app.home
import androidx.compose.ui.semantics.testTagsAsResourceId
import androidx.compose.ui.ExperimentalComposeUiApi

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.semantics

object PermissionsDialog {
    @Composable
    fun showPermissionsDialog(
        modifier: Modifier = Modifier,
        onDismissRequest: () -> Unit,
        onOpenPermissions: () -> Unit,
    ) {
        // testTagsAsResourceId exposes the "openPermissionsButton" test tag as a resource id, so
        // UI tests outside Compose can find the button. The file-level opt-in is needed because
        // that property is experimental.
        AlertDialog(
            onDismissRequest = onDismissRequest,
            confirmButton = {
                Button(
                    onClick = onOpenPermissions,
                    modifier = Modifier
                        .semantics(
                            mergeDescendants = false,
                            properties = {
                                testTagsAsResourceId = true
                            },
                        )
                        .testTag("openPermissionsButton"),
                    content = PermissionDialogLambdas.contentLambda,
                )
            },
            modifier = modifier,
            title = PermissionDialogLambdas.dismissButtonLambda,
            text = PermissionDialogLambdas.cancelButtonLambda,
        )
    }
}
