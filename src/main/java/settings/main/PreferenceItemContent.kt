/*
 * Draws one lazy-list row: it takes the category at the given index and renders it with the shared
 * category composable, passing clicks on and adding 8 dp horizontal padding.
 */
package settings.main

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.preference.Preference
import app.preference.PreferenceCategory
import app.preferences.ui.PreferenceCategory as PreferenceCategoryItem

/**
 * The index must be inside the categories list, because the lookup throws otherwise.
 */
@Composable
internal fun LazyItemScope.PreferenceItemContent
(
    categories: List<PreferenceCategory>,
    onPreferenceClick: (Preference) -> Unit,
    index: Int
) = PreferenceCategoryItem(
    preferenceCategory = categories[index],
    onPreferenceClick = onPreferenceClick,
    modifier = Modifier.padding(horizontal = 8.dp)
)
