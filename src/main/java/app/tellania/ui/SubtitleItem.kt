/*
 * Shows the service subtitle as full-width medium title text, with item_spacing padding on all
 * sides, tagged "subtitle" and exposed as a resource id for UI tests.
 */
package app.tellania.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.semantics.semantics
import fr.sytabex.appelles.core.model.resources.TellaNia

@Composable
fun SubtitleItem(service: TellaNia) {
    // service is non-null here, since ResourceList only builds this item once a service is loaded.
    Text(
        service.subtitle,
        Modifier.fillMaxWidth()
            .padding(dimensionResource(R.dimen.item_spacing))
            .semantics(mergeDescendants = false, properties = SubtitleSemantics.INSTANCE)
            .testTag("subtitle"),
        style = MaterialTheme.typography.titleMedium,
    )
}
