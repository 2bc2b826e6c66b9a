/*
 * Holds the battery dialog's title, supporting text and button labels as composable lambdas, each
 * showing one string resource in a Text.
 */
package app.ui.batteryoptimization

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import app.R

object IgnoreBatteryDialogLambdas {
    /**
     * The RowScope receiver matches the content slot of a material3 Button, so these can be passed
     * straight in.
     */
    val okButtonLambda: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.ignore_battery_dialog_ok))
    }

    val cancelButtonLambda: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.cancel))
    }

    val titleLambda: @Composable () -> Unit = {
        Text(stringResource(R.string.ignore_battery_dialog_title))
    }

    val supportingTextLambda: @Composable () -> Unit = {
        Text(stringResource(R.string.ignore_battery_dialog_text))
    }
}
