/*
 * Holds shared button bodies for dialogs; each lambda runs in a button's RowScope and shows a
 * localized OK or Cancel label.
 */
package app.location.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

object DialogButtonContents {
  val okButtonContent: @Composable RowScope.() -> Unit = { Text(text = stringResource(R.string.dialog_ok)) }
  val cancelButtonContent: @Composable RowScope.() -> Unit = { Text(text = stringResource(R.string.dialog_cancel)) }
}
