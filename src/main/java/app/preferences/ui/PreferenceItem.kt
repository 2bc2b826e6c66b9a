/*
 * Draws one clickable, full-width preference row: a 54dp tinted icon, or a blank of the same size,
 * followed by a column holding the title and an optional summary. The whole row is the click
 * target and calls the caller's onClick. Its test tag is the preference key, which
 * PreferenceItemClearSemantics exposes as a resource id. Every text is a string resource id
 * resolved during composition.
 */
package app.preferences.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.BlendModeColorFilter
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.R
import app.preference.Preference
import app.preferences.ui.PreferenceItemClearSemantics
import androidx.compose.material3.MaterialTheme
import androidx.compose.ui.layout.ContentScale

@Composable
fun PreferenceItem(modifier: Modifier = Modifier, preference: Preference, onClick: () -> Unit) {
    Row(
        modifier = modifier
            .fillMaxWidth()
            .clickable(onClick = { onClick() })
            .semantics(properties = PreferenceItemClearSemantics)
            .testTag(preference.key),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // SrcIn with the theme primary keeps only the icon's shape and replaces its own colors.
        // The image has no content description. When there is no icon, a Spacer of the same size
        // takes its place so titles line up across rows.
        preference.icon?.let {
            Image(
                painter = painterResource(id = it),
                contentDescription = null,
                modifier = Modifier.size(54.dp),
                contentScale = ContentScale.FillBounds,
                colorFilter = BlendModeColorFilter(color = MaterialTheme.colorScheme.primary, blendMode = BlendMode.SrcIn)
            )
        } ?: Spacer(modifier = Modifier.size(54.dp))
        Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
            val text = preference.title
            Text(
                text = if (text == R.string.preference_customize_top_bar) {
                    stringResource(
                        id = R.string.preference_customize_top_bar,
                        stringResource(id = R.string.color_top_bar)
                    )
                } else {
                    stringResource(id = text)
                },
                style = MaterialTheme.typography.bodyMedium
            )

            // A null summary draws nothing, so the column shows only the title.
            preference.summary?.let {
                Text(text = stringResource(id = it), style = MaterialTheme.typography.bodyMedium)
            }
        }
    }
}
