/*
 * Shares two composable lambdas, both in RowScope, that show the secondary button's label and icon
 * texts from string resources.
 */
package app.account.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

internal object SecondarySingletons {
    val secondaryLabel: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.secondary_button_label))
    }

    val secondaryIcon: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.secondary_button_icon))
    }
}
