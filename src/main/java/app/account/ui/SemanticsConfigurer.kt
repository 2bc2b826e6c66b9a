package app.account.ui

import K0.a
import androidx.compose.ui.semantics.SemanticsPropertyReceiver

/**
 * Applied to the OK button's semantics alongside its okButton test tag.
 */
internal val SemanticsConfigurer: SemanticsPropertyReceiver.() -> Unit = {
  a()
}
