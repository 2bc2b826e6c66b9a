/*
 * Renders the wristband card from two Compose states; reading their values during composition
 * recomposes the card when they change. hasWristband alone picks between the pairing prompt and
 * the paired view, which maps the latest status to a connection line, an optional battery line and
 * refresh and forget buttons.
 */
package app.ui.dialogs

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.wristband.WristbandConnection
import app.wristband.WristbandStatus
import fr.sytabex.app_elles.R

/**
 * The accessories screen's wristband card. Without a paired wristband: a button that opens the
 * pairing screen ([onPair]). With one: its connection and battery (a level at or under
 * [lowBatteryLevel] is called low), a button that asks the service for its status again
 * ([onRefresh]) and one that forgets it ([onForget]).
 */
@Composable
fun WristbandDialog(
    lowBatteryLevel: Int,
    hasWristband: State<Boolean>,
    status: State<WristbandStatus?>,
    onPair: (() -> Unit)?,
    onRefresh: (() -> Unit)?,
    onForget: (() -> Unit)?,
) = Card(modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp)) {
    Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text(text = stringResource(R.string.wristband_card_title), style = MaterialTheme.typography.titleMedium)
        if (!hasWristband.value) {
            Text(text = stringResource(R.string.wristband_not_paired))
            // A null callback makes its button a no-op while the button stays enabled; the same
            // holds for refresh and forget below.
            Button(onClick = { onPair?.invoke() }) { Text(text = stringResource(R.string.wristband_pair)) }
        } else {
            val current = status.value
            // A null status falls into the else branch together with DISCONNECTED, so the card
            // reads disconnected until a status arrives.
            Text(
                text = stringResource(
                    when (current?.connection) {
                        WristbandConnection.CONNECTED -> R.string.wristband_connected
                        WristbandConnection.SEARCHING -> R.string.wristband_searching
                        else -> R.string.wristband_disconnected
                    }
                )
            )
            // The line is left out when there is no status or the level is unknown. The threshold
            // is inclusive: with lowBatteryLevel 20, level 20 gets the low text in the error
            // colour and 21 the normal text; both strings take the level as argument.
            current?.batteryLevel?.let { level ->
                Text(
                    text = stringResource(if (level <= lowBatteryLevel) R.string.wristband_battery_low else R.string.wristband_battery, level),
                    color = if (level <= lowBatteryLevel) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.onSurface,
                )
            }
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                Button(onClick = { onRefresh?.invoke() }) { Text(text = stringResource(R.string.wristband_refresh)) }
                OutlinedButton(onClick = { onForget?.invoke() }) { Text(text = stringResource(R.string.wristband_forget)) }
            }
        }
    }
}
