/*
 * Holds the composable content lambdas for the camera permission dialog. Each one reads its string
 * resource when it is composed, so the text follows the current locale.
 */
package app.permissions.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import app.R

object DialogButtons {
  /**
   * The button labels take a RowScope receiver because the content slot of TextButton is a row.
   */
  val OkButtonLabel: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.camera_permission_dialog_ok))
  }
  val CancelButtonLabel: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.cancel))
  }

  val DialogTitle: @Composable () -> Unit = {
    val title = stringResource(R.string.camera_permission_dialog_title)
    Text(title)
  }

  val DialogText: @Composable () -> Unit = {
    val text = stringResource(R.string.camera_permission_dialog_text)
    Text(text)
  }
}
