/*
 * Holds the slot lambdas for the download warning dialog's buttons, title and body. Each one
 * renders a single string resource as Text, so the dialog can pass them straight into its content
 * parameters.
 */
package app.alerts.dialogs

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import fr.sytabex.alerts.R

object DialogButtons {
    /**
     * The button lambdas take a RowScope receiver so they match the Button content parameter.
     */
    val okButton: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.download_perturbation_warning_ok))
    }

    val cancelButton: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.download_perturbation_warning_cancel)) }


    val title: @Composable () -> Unit = { Text(stringResource(R.string.download_perturbation_warning_title)) }
    val text: @Composable () -> Unit = { Text(stringResource(R.string.download_perturbation_warning_text)) }
}
