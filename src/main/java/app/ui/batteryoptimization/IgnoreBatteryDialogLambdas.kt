package app.ui.batteryoptimization

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

/**
 * Kept as single shared instances, so the dialog gets the same lambda objects on every
 * recomposition.
 */
object IgnoreBatteryDialogLambdas {
    val okButtonLambda: @Composable RowScope.() -> Unit = {
        Text(stringResource(2131886358))
    }

    val cancelButtonLambda: @Composable RowScope.() -> Unit = {
        Text(stringResource(2131886248))
    }

    val titleLambda: @Composable () -> Unit = {
        Text(stringResource(2131886359))
    }

    val supportingTextLambda: @Composable () -> Unit = {
        Text(stringResource(2131886357))
    }
}
