/*
 * Draws a single card whose texts and buttons depend only on isAssociated. Both callbacks are
 * nullable. A null callback does not hide or disable its button; tapping that button simply does
 * nothing.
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
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

/**
 * The accessories screen's beacon card: whether a beacon is paired, a button that opens the beacon
 * pairing screen ([onConfigure]) and, once paired, one that forgets it ([onForget]).
 */
@Composable
fun BeaconCard(isAssociated: Boolean, onConfigure: (() -> Unit)?, onForget: (() -> Unit)?) =
  Card(modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp)) {
    // The 48 dp icon sits to the left of a column holding the title, the pairing state and the
    // buttons, and the row centres them vertically.
    Row(modifier = Modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
      // contentDescription is null, so screen readers skip the icon and the title text carries the
      // meaning.
      Image(painter = painterResource(R.drawable.outline_beacon_24), contentDescription = null, modifier = Modifier.size(48.dp))
      Column(modifier = Modifier.padding(start = 16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text(text = stringResource(R.string.beacon_card_title), style = MaterialTheme.typography.titleMedium)
        // isAssociated picks this text and also the primary button's label: paired shows
        // reconfigure, and unpaired shows pair.
        Text(text = stringResource(if (isAssociated) R.string.beacon_paired else R.string.beacon_not_paired))
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
          Button(onClick = { onConfigure?.invoke() }) {
            Text(text = stringResource(if (isAssociated) R.string.beacon_reconfigure else R.string.beacon_pair))
          }
          // The forget button exists only while a beacon is paired, so an unpaired card shows a
          // single button.
          if (isAssociated) OutlinedButton(onClick = { onForget?.invoke() }) { Text(text = stringResource(R.string.beacon_forget)) }
        }
      }
    }
  }
