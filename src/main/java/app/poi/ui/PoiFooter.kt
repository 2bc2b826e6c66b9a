package app.poi.ui

import androidx.compose.material3.TextButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import fr.sytabex.app_elles.R
import fr.sytabex.appelles.core.model.resources.Poi

/** The foot of a POI's sheet: reports a mistake about the place to the support team. */
@Composable
fun PoiFooter(modifier: Modifier, poi: Poi, onReport: ((Poi) -> Unit)?) {
    TextButton(modifier = modifier, onClick = { onReport?.invoke(poi) }) {
        Text(stringResource(R.string.poi_report_error))
    }
}
