/*
 * Renders detected beacons as a titled column of cards and reports which one the user picks.
 * DetectedBeaconList passes its onSelect callback unchanged to each DetectedBeaconItem, whose
 * button calls it with that card's beacon.
 */
package app.location.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

@Composable
fun DetectedBeaconItem(
  detectedBeacon: DetectedBeacon,
  onSelect: ((DetectedBeacon) -> Unit)? = null,
) =
  Card(
    modifier = Modifier.fillMaxWidth(),
    colors =
      CardDefaults.cardColors(
        containerColor = MaterialTheme.colorScheme.surface,
        contentColor = MaterialTheme.colorScheme.onSurface,
      ),
  ) {
    // Icon, address and select button sit left to right, centered vertically.
    Row(
      modifier = Modifier.fillMaxWidth(),
      horizontalArrangement = Arrangement.Start,
      verticalAlignment = Alignment.CenterVertically,
    ) {
      // A 64dp box minus 8dp padding on each side leaves 48dp for the icon, scaled to fill that
      // height.
      Image(
        modifier = Modifier.size(64.dp).padding(8.dp),
        painter = painterResource(id = R.drawable.outline_beacon_24),
        contentDescription = "Beacon icon",
        contentScale = ContentScale.FillHeight,
      )
      Text(
        text = detectedBeacon.bluetoothAddress,
        style = MaterialTheme.typography.titleMedium,
      )
      // With a null onSelect the button still shows and is clickable, but a click does nothing.
      Button(onClick = { onSelect?.let { it(detectedBeacon) } }, content = ScreenWrapperContent.selectButtonContent)
    }
  }

@Composable
fun DetectedBeaconList(
  detectedBeacons: List<DetectedBeacon>,
  onSelect: ((DetectedBeacon) -> Unit)? = null,
) =
  Column(
    modifier = Modifier.fillMaxWidth().padding(16.dp),
    verticalArrangement = Arrangement.spacedBy(8.dp),
    horizontalAlignment = Alignment.Start,
  ) {
    Text(text = stringResource(R.string.antennas_entity_name), style = MaterialTheme.typography.titleMedium)
    // One card per entry in list order; an empty list leaves only the heading, and duplicate
    // addresses each get their own card.
    detectedBeacons.forEach {
      DetectedBeaconItem(detectedBeacon = it, onSelect = onSelect)
    }
  }
