/*
 * Shows a centered notice that location is off: an icon, an explanation and a retry button that
 * calls the caller's callback.
 */
package app.location.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

@Composable
fun LocationOffMessage(onRetry: (() -> Unit)? = null) =
  Column(
    modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp),
    verticalArrangement = Arrangement.spacedBy(16.dp),
    horizontalAlignment = Alignment.CenterHorizontally,
  ) {
    // The content description gives screen readers a label for the icon.
    Image(
      painter = painterResource(R.drawable.outline_location_disabled_24),
      contentDescription = "Location off icon",
    )
    // The text comes from string resources, so it follows the device language.
    Text(text = stringResource(R.string.location_off_explanation), style = MaterialTheme.typography.bodyMedium)
    // A null onRetry leaves the button shown and clickable, but pressing it does nothing.
    Button(onClick = { onRetry?.invoke() }, content = ViewComponentBuilder.retryButtonContent)
  }
