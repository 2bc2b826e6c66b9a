/*
 * Provides reusable button content: a RowScope composable lambda that shows the invite-protector
 * title and fits a Material button's content slot.
 */
package protectors.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

internal val inviteButtonContent: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.invite_humanright_protector_title))
}
