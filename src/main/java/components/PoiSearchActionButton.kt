package components

import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import fr.sytabex.app_elles.R

/** Runs the search again over the area the map shows now. */
@Composable
fun PoiSearchActionButton(onClick: () -> Unit) {
    Button(onClick = onClick) { Text(stringResource(R.string.poi_search_this_area)) }
}
