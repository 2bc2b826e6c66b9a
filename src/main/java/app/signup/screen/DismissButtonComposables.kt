/*
 * Holds a reusable button body showing the localized dismiss label, for passing as a button's row
 * content.
 */
package app.signup.screen

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import fr.sytabex.app_elles.R

object DismissButtonComposables {
    val dismissButtonContent: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.tiDismiss)) }
}
