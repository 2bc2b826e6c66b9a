/*
 * Shows the localized onboarding-done string as text.
 */
package app.onboarding.finish

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import fr.sytabex.appelles.R

/**
 * The RowScope receiver fits row-based content slots, such as the content parameter of a Material3
 * Button.
 */
val buttonLabel: @Composable RowScope.() -> Unit = {
  Text(
    stringResource(
      R.string.app_onboarding_done,
    ),
  )
}
