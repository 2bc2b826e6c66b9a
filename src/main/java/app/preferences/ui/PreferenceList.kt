/*
 * Shows a flat preference list in a Scaffold whose top bar is ToolbarFromResource, given the title
 * resource and onBack. Rows are laid out lazily with 4dp gaps. Each row is a PreferenceItem that
 * passes its Preference to onPreferenceClick.
 */
package app.preferences.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.preference.Preference
import app.ui.common.ToolbarFromResource
import app.preferences.ui.NullKeyLambda

@Composable
fun PreferenceList(modifier: Modifier = Modifier, preferences: List<Preference>, title: Int, onPreferenceClick: (Preference) -> Unit, onBack: () -> Unit) {
    Scaffold(
        modifier = modifier,
        topBar = {
            ToolbarFromResource(
                titleRes = title,
                onBack = onBack
            )
        }
    ){ innerPadding ->
        LazyColumn(modifier = Modifier.padding(innerPadding), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            // Each row's content type comes from NullKeyLambda, which returns null, so all rows
            // share one type. No key is given, so rows are tracked by position.
            items(count = preferences.size, contentType = { NullKeyLambda(preferences[it]) }){
                val preference = preferences[it]
                PreferenceItem(modifier = Modifier.padding(horizontal = 8.dp), preference = preference, onClick = { onPreferenceClick(preference) })
            }
        }
    }
}
