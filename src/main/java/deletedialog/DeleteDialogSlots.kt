/*
 * Holds the dialog's four text slots as fixed lambdas, so each recomposition receives the same
 * instances, and each one looks up its string resource when it composes.
 */
package deletedialog

import androidx.compose.ui.res.stringResource
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import app.R

public object DeleteDialogSlots {
  /**
   * The RowScope receiver matches the button content slot type that AlertDialog's buttons expect.
   */
  public val confirmButton: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.ok))
  }

  public val dismissButton: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.cancel))
  }

  public val titleText: @Composable () -> Unit = {
    Text(stringResource(R.string.delete_alert_dialog_title))
  }

  public val messageText: @Composable () -> Unit = {
    Text(stringResource(R.string.delete_alert_dialog_message))
  }
}
