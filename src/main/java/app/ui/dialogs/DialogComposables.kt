/*
 * Fixed text slots for the paired-wristband dialog. The button labels run in RowScope, while the
 * title and body are plain composables that fit AlertDialog's title and text parameters.
 */
package app.ui.dialogs

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import fr.sytabex.app_elles.R

object DialogComposables {
        val okButtonContent: @Composable RowScope.() -> Unit = {
            Text(stringResource(R.string.ok))
        }

        val cancelButtonContent: @Composable RowScope.() -> Unit = {
            Text(stringResource(R.string.cancel))
        }

        /**
         * Used by PairedWristbandDialog as its title slot, with bodyContent below as its text
         * slot.
         */
        val titleContent: @Composable () -> Unit = {
            Text(stringResource(R.string.paired_wristband_dialog_title))
        }

        val bodyContent: @Composable () -> Unit = {
            Text(stringResource(R.string.paired_wristband_dialog_text))
        }
}
