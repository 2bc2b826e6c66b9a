/*
 * Draws a full-width settings row with a bold title and supporting text on the left and a Material
 * switch on the right. The switch state is hoisted: it shows whatever the passed State holds and
 * reports taps through the callback without changing anything itself, so the caller must update
 * that State for the toggle to visibly move.
 */
package alerts.history

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import app.ui.theme.switchColors
import fr.sytabex.alerts.R

@Composable
fun AlertDeletionReminderSwitch(
    modifier: Modifier = Modifier,
    alertDeletionReminderSwitchEnabled: State<Boolean>,
    onAlertDeletionReminderCheckChanged: (Boolean) -> Unit,
) {
    Surface(
        modifier = modifier
    ) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(dimensionResource(R.dimen.padding_small)),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(dimensionResource(R.dimen.padding_small))
        ) {
            // The weight of 1f lets the text column take all width the switch leaves over, so long
            // labels wrap instead of pushing the switch off the row.
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(dimensionResource(R.dimen.padding_micro)),
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    text = stringResource(R.string.history_sync_alert_reminder_switch_label),
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.titleMedium,
                )
                Text(
                    text = stringResource(R.string.history_sync_alert_reminder_switch_supporting),
                    style = MaterialTheme.typography.bodyMedium,
                )
            }
            // Colors are built against the surface color so the switch matches the Surface it sits
            // on.
            Switch(
                checked = alertDeletionReminderSwitchEnabled.value,
                onCheckedChange = onAlertDeletionReminderCheckChanged,
                colors = switchColors(MaterialTheme.colorScheme.surface)
            )
        }
    }
}
