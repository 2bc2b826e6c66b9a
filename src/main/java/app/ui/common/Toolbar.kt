/*
 * Builds the app's top bar in two forms: ToolbarFromResource resolves a string resource and
 * delegates to Toolbar, which lays out a Material 3 TopAppBar with the title, a back button and
 * the caller's actions.
 */
package app.ui.common

import androidx.annotation.StringRes
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import app.R

/**
 * The screens' top bar: a title, a back arrow that calls [onBack], and optional [actions] at its end.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun Toolbar(
    title: String,
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
    actions: @Composable RowScope.() -> Unit = {},
) {
    // TopAppBar is experimental in Material 3; the opt-in above covers it, so callers of Toolbar
    // need none.
    TopAppBar(
        title = { Text(title) },
        modifier = modifier,
        navigationIcon = {
            IconButton(onClick = onBack, modifier = Modifier.testTag("backButton")) {
                // The second argument is the icon's content description, which accessibility
                // services read; the "backButton" tag lets UI tests find the button.
                Icon(Icons.AutoMirrored.Filled.ArrowBack, stringResource(R.string.navigation_action_back))
            }
        },
        actions = actions,
    )
}

/** [Toolbar] whose title is the string resource [titleRes]. */
@Composable
fun ToolbarFromResource(
    @StringRes titleRes: Int,
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
    actions: @Composable RowScope.() -> Unit = {},
) {
    Toolbar(stringResource(titleRes), onBack, modifier, actions)
}
