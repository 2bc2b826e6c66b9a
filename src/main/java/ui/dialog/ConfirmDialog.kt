/*
 * Shows a confirmation alert with two buttons, and all its texts come from ConfirmDialogContent.
 * Cancel and dismissing from outside call onDismissRequest directly. OK runs an OkButtonAction
 * built from the current context and the dismiss callback. Both buttons carry test tags for UI
 * tests.
 */
package ui.dialog

import androidx.compose.material3.AlertDialog
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.semantics
import androidx.compose.material3.Button

@Composable
fun ConfirmDialog(modifier: Modifier = Modifier, onDismissRequest: () -> Unit) {
    // The context is read here in composition because the button's onClick lambda runs outside
    // composition, where LocalContext cannot be read.
    val context = LocalContext.current
    AlertDialog(
        modifier = modifier,
        onDismissRequest = onDismissRequest,
        confirmButton = {
            Button(
                onClick = OkButtonAction(context, onDismissRequest),
                modifier = Modifier.semantics(properties = OkButtonSemantics).testTag("okButton"),
                content = ConfirmDialogContent.confirmText
            )
        },
        dismissButton = {
            Button(
                onClick = onDismissRequest,
                modifier = Modifier.semantics(properties = SemanticsSetter).testTag("cancelButton"),
                content = ConfirmDialogContent.dismissText
            )
        },
        title = ConfirmDialogContent.title,
        text = ConfirmDialogContent.text
    )
}
