/*
 * Reusable button bodies, each a Text of one string resource, for Material buttons whose content
 * slot runs in RowScope.
 */
package app.ui.dialogs

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import fr.sytabex.app_elles.R

object ButtonComposables {
        /**
         * Stored as lambda values, so every button passing one gets the same instance rather than
         * a new lambda.
         */
        val primaryButtonContent: @Composable RowScope.() -> Unit = {
            Text(stringResource(R.string.dialog_primary_button))
        }

        val secondaryButtonContent: @Composable RowScope.() -> Unit = {
            Text(stringResource(R.string.dialog_secondary_button))
        }

        val outlinedButtonContent: @Composable RowScope.() -> Unit = {
            Text(stringResource(R.string.dialog_outlined_button))
        }
}
