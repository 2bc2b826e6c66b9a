package app.permissions.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

/**
 * These are vals in an object, so every composition passes the same lambda instances for the
 * labels, title and text.
 */
object DialogButtons {
  val OkButtonLabel: @Composable RowScope.() -> Unit = {
    Text(stringResource(2131886260))
  }
  val CancelButtonLabel: @Composable RowScope.() -> Unit = {
    Text(stringResource(2131886248))
  }

  val DialogTitle: @Composable () -> Unit = {
    val title = stringResource(2131886621)
    Text(title)
  }

  val DialogText: @Composable () -> Unit = {
    val text = stringResource(2131886269)
    Text(text)
  }
}
