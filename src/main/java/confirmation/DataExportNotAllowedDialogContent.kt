/*
 * Holds the composable lambdas for the dialog's title, body and two button labels, each rendering
 * one string resource as Text.
 */
package confirmation

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import fr.sytabex.alerts.R

object DataExportNotAllowedDialogContent {

    /**
     * The button lambdas take a RowScope receiver to fit Button's content slot, while the title
     * and body lambdas have none to fit AlertDialog's slots.
     */
    val buttonContentA = ButtonContentA.content
    val buttonContentB = ButtonContentB.content
    val textContentA   = TextContentA.content
    val textContentB   = TextContentB.content

    /**
     * TextContentA is the dialog's title and TextContentB its body.
     */
    object TextContentA {
        val content: @Composable () -> Unit = {
            Text(text = stringResource(id = R.string.export_not_allowed_dialog_title))
        }
    }

    object TextContentB {
        val content: @Composable () -> Unit = {
            Text(text = stringResource(id = R.string.export_not_allowed_dialog_content))
        }
    }
    object ButtonContentA {
        val content: @Composable RowScope.() -> Unit = {
            Text(text = stringResource(id = R.string.export_not_allowed_dialog_send_email_button))
        }
    }
    object ButtonContentB {
        val content: @Composable RowScope.() -> Unit = {
            Text(text = stringResource(id = R.string.ok))
        }
    }
}
