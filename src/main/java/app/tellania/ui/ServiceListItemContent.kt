/*
 * Draws one service row for a given index: a card wired to that service's click handler, followed
 * by a full-width divider 1dp high. The item content is the same for every row, so only the index
 * picks the service.
 */
package app.tellania.ui

import androidx.compose.material3.HorizontalDivider
import fr.sytabex.appelles.core.model.resources.TellaNia
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp

class ServiceListItemContent(
    private val services: List<TellaNia>,
    private val onClick: (TellaNia) -> Unit
) {
    @Composable
    fun item(index: Int) {
        // The index must lie within services; the builder only passes indexes below the filtered
        // list size.
        val service = services[index]
        TellaNiaCard(
            Modifier
                .semantics(properties = ResourceSemantics.INSTANCE)
                .testTag("professional_service"),
            service,
            ServiceClickAction(service, onClick)
        )
        // Divider below each service entry
        HorizontalDivider(
            Modifier
                .fillMaxWidth()
                .height(1.dp)
        )
    }
}
