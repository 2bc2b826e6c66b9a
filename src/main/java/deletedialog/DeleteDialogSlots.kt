package deletedialog

import B3.i_2
import F.v0_2
import V.g2_2
import androidx.compose.runtime.Composable

/**
 * Slot lambdas live in an object, so each recomposition passes the same instances.
 */
public object DeleteDialogSlots {
  public val confirmButton: @Composable v0_2.() -> Unit = {
    g2_2.b(i_2.V(2131886251))
  }

  public val dismissButton: @Composable v0_2.() -> Unit = {
    g2_2.b(i_2.V(2131886248))
  }

  public val titleText: @Composable () -> Unit = {
    g2_2.b(i_2.V(2131886165))
  }

  public val messageText: @Composable () -> Unit = {
    g2_2.b(i_2.V(2131886164))
  }
}
