package deletedialog

import androidx.compose.ui.res.stringResource
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Slot lambdas live in an object, so each recomposition passes the same instances.
 */
public object DeleteDialogSlots {
  public val confirmButton: @Composable RowScope.() -> Unit = {
    Text(stringResource(2131886251))
  }

  public val dismissButton: @Composable RowScope.() -> Unit = {
    Text(stringResource(2131886248))
  }

  public val titleText: @Composable () -> Unit = {
    Text(stringResource(2131886165))
  }

  public val messageText: @Composable () -> Unit = {
    Text(stringResource(2131886164))
  }
}
