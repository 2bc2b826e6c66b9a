/*
 * Shows a description paragraph above a row of two clickable text links, inside a surface that
 * uses the theme's surface colours. Each link's tap is passed to a callback from the caller. Both
 * callbacks default to no-ops, so the links still render and take taps when a caller wires
 * nothing.
 */
package app.ui.triggermode

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Surface
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTagsAsResourceId
import androidx.compose.ui.text.font.FontWeight

/**
 * The opt-in is required because testTagsAsResourceId, set on both links, is an experimental
 * Compose UI API.
 */
@OptIn(ExperimentalComposeUiApi::class)
@Composable
fun LinkButtons(
    modifier: Modifier = Modifier,
    onWidgetsClick: () -> Unit = {},
    onAccessoriesClick: () -> Unit = {},
) {
    Surface(
        modifier = modifier,
        color = MaterialTheme.colorScheme.surface,
        contentColor = MaterialTheme.colorScheme.onSurface
    ) {
        // Padding and gap sizes come from dimension resources, so resource qualifiers can change
        // the spacing without any change to this code.
        Column(
            modifier = Modifier.padding(dimensionResource(R.dimen.form_item_padding)),
            verticalArrangement = Arrangement.spacedBy(dimensionResource(R.dimen.item_spacing)),
        ) {
            Text(
                text = stringResource(R.string.trigger_mode_description),
                style = MaterialTheme.typography.bodyMedium,
            )
            Row(
                horizontalArrangement = Arrangement.spacedBy(dimensionResource(R.dimen.form_item_padding)),
            ) {
                // Setting testTagsAsResourceId exposes the "widgetsLink" tag as a resource id, so
                // UI Automator tests can find this link by that id; clickable is chained after the
                // tags on the same modifier.
                Text(
                    text = stringResource(R.string.trigger_mode_settings_widgets),
                    modifier = Modifier
                        .semantics { testTagsAsResourceId = true }
                        .testTag("widgetsLink") // Test tag
                        .clickable(onClick = onWidgetsClick),
                    color = MaterialTheme.colorScheme.primary,
                    fontWeight = FontWeight.Medium,
                    style = MaterialTheme.typography.bodyMedium,
                )
                // This link's text is a format string whose argument is another string resource,
                // resolved in the same composition; its tag is "accessoriesLink" and its tap goes
                // to onAccessoriesClick.
                Text(
                    text = stringResource(
                        R.string.trigger_mode_settings_accessibility,
                        stringResource(R.string.accessiblity_service_label)
                    ),
                    modifier = Modifier
                        .semantics { testTagsAsResourceId = true }
                        .testTag("accessoriesLink") // Test tag
                        .clickable(onClick = onAccessoriesClick),
                    color = MaterialTheme.colorScheme.primary,
                    fontWeight = FontWeight.Medium,
                    style = MaterialTheme.typography.bodyMedium,
                )
            }
        }
    }
}
