/*
 * Draws one row of the resource list: the card for the resource at index, tagged for UI tests,
 * followed by a full-width divider.
 */
package app.tellania.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Divider
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.semantics
import fr.sytabex.appelles.core.model.resources.TellaNiaResource

@Composable
fun ResourceItemContent(
    resources: List<TellaNiaResource>,
    onResourceClick: (TellaNiaResource) -> Unit,
    index: Int,
) {
    // index must lie in 0 until resources.size, which the LazyColumn item count in ResourceList
    // keeps true.
    val resource = resources[index]
    TellaNiaResourceCard(
        Modifier.semantics(mergeDescendants = false, properties = ResourceSemantics.INSTANCE)
            .testTag("professional_service_resource"),
        resource,
        ResourceClickAction(onResourceClick, resource),
    )
    Divider(Modifier.fillMaxWidth())
}
