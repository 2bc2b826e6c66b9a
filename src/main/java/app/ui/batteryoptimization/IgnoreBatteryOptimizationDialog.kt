/*
 * Shows an alert dialog that asks the user to let the app ignore battery optimizations, using the
 * shared lambdas for its title, text and labels. Confirming logs an analytics event through the
 * view model and then calls the request callback. Cancelling, tapping outside or pressing back all
 * call onDismiss. The file-level opt-in is needed for the experimental testTagsAsResourceId
 * semantics.
 */
@file:OptIn(ExperimentalComposeUiApi::class)

package app.ui.batteryoptimization
import androidx.compose.material3.Button
import androidx.compose.ui.semantics.testTagsAsResourceId
import androidx.compose.ui.ExperimentalComposeUiApi

import androidx.compose.material3.AlertDialog
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.semantics
import androidx.hilt.navigation.compose.hiltViewModel
import fr.sytabex.settings.ui.accessories.components.dialogs.IgnoreBatteryOptimizationForAccessoryDialogViewModel

/**
 * The dialog is always shown while composed, so the caller controls whether it is visible and must
 * stop composing it from its callbacks. Only the view model's analyticsService is used.
 */
@Composable
fun IgnoreBatteryOptimizationDialog(
    modifier: Modifier = Modifier,
    model: IgnoreBatteryOptimizationForAccessoryDialogViewModel = hiltViewModel(),
    onIgnoreBatteryOptimizationsRequest: () -> Unit,
    onDismiss: () -> Unit,
) {
    // testTagsAsResourceId exposes okButton and cancelButton as resource ids for UI automation.
    // Tracking runs before the request callback.
    AlertDialog(
        modifier = modifier,
        title = IgnoreBatteryDialogLambdas.titleLambda,
        text = IgnoreBatteryDialogLambdas.supportingTextLambda,
        confirmButton = {
            Button(
                onClick = {
                    model.analyticsService.trackBatteryOptimizationsDeactivationRequested()
                    onIgnoreBatteryOptimizationsRequest()
                },
                modifier = Modifier.semantics { testTagsAsResourceId = true }.testTag("okButton"),
                content = IgnoreBatteryDialogLambdas.okButtonLambda,
            )
        },
        dismissButton = {
            Button(
                onClick = onDismiss,
                modifier = Modifier.semantics { testTagsAsResourceId = true }.testTag("cancelButton"),
                content = IgnoreBatteryDialogLambdas.cancelButtonLambda,
            )
        },
        onDismissRequest = onDismiss
    )
}
