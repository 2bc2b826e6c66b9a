package app.ui.dialogs

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

/**
 * Text slots for PairedWristbandDialog, held as vals so each lambda is built once and reused
 * across recompositions.
 */
object DialogComposables {
        val okButtonContent: @Composable RowScope.() -> Unit = {
            Text(stringResource(2131886251))
        }

        val cancelButtonContent: @Composable RowScope.() -> Unit = {
            Text(stringResource(2131886248))
        }

        val titleContent: @Composable () -> Unit = {
            Text(stringResource(2131886949))
        }

        val bodyContent: @Composable () -> Unit = {
            Text(stringResource(2131886948))
        }
}
