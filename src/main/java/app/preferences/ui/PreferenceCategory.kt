/*
 * Draws one preference category as a full-width column: a header built from the category's title
 * resource, then one PreferenceItem row for each preference in list order. A tap on any row is
 * passed to the caller's onPreferenceClick with that row's Preference, so the composable keeps no
 * state of its own. The column is tagged with the category tag and exposes test tags as resource
 * ids.
 */
package app.preferences.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.preference.Preference
import app.preference.PreferenceCategory
import app.preferences.ui.PreferenceCategoryClearSemantics
import androidx.compose.material3.MaterialTheme
import androidx.compose.ui.text.font.FontWeight

@Composable
fun PreferenceCategory(modifier: Modifier = Modifier, preferenceCategory: PreferenceCategory, onPreferenceClick: (Preference) -> Unit) {
    Column(
        modifier = modifier
            .fillMaxWidth()
            .semantics(properties = PreferenceCategoryClearSemantics)
            .testTag(preferenceCategory.tag.orEmpty()),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        PreferenceCategoryHeader(preferenceCategory = preferenceCategory)
        // An empty preferences list draws only the header. Each click lambda captures its own
        // preference, so a tap reports the row that was tapped.
        preferenceCategory.preferences.forEach { preference ->
            PreferenceItem(preference = preference, onClick = { onPreferenceClick(preference) })
        }
    }
}

@Composable
fun PreferenceCategoryHeader(modifier: Modifier = Modifier, preferenceCategory: PreferenceCategory) {
    // The title is a string resource id resolved during composition. The padding is horizontal
    // only, which insets the header by 8dp on each side.
    Text(
        text = stringResource(id = preferenceCategory.title),
        modifier = modifier.padding(horizontal = 8.dp),
        color = MaterialTheme.colorScheme.primary,
        style = MaterialTheme.typography.titleLarge.copy(fontWeight = FontWeight.Medium)
    )
}
