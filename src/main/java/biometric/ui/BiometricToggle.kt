/*
 * Shows a full-screen settings panel with a switch for biometric authentication. BiometricToggle
 * puts a lazy list on a surface-variant background, and the list extension adds one item that
 * holds BiometricToggleCard. The card reads the activation State and passes each switch change
 * straight to the caller's callback. It keeps no state of its own, so the switch only moves once
 * the caller updates that State.
 */
package biometric.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import fr.sytabex.settings.R
import app.ui.theme.switchColors as switchColorsFor

@Composable
fun BiometricToggle(modifier: Modifier = Modifier,
                    isBiometricAuthenticationActivated: State<Boolean>,
                    onBiometricAuthenticationActivationChange: (Boolean) -> Unit) {
    // The caller's modifier applies to the outer surface only. The lazy column starts from a fresh
    // modifier so that it fills the space the surface takes.
    Surface(modifier = modifier.fillMaxSize(),
            color = MaterialTheme.colorScheme.surfaceVariant,
            contentColor = MaterialTheme.colorScheme.onSurfaceVariant) {
        LazyColumn(modifier = Modifier.fillMaxSize()) {
            // This runs inside the LazyColumn's content lambda, which supplies the LazyListScope
            // receiver that the extension needs.
            BiometricToggleLazyContent(activated = isBiometricAuthenticationActivated,
                                       onActivationChange = onBiometricAuthenticationActivationChange)
        }
    }
}

@Composable
fun BiometricToggleCard(modifier: Modifier = Modifier,
                        isBiometricAuthenticationActivated: State<Boolean>,
                        onBiometricAuthenticationActivationChange: (Boolean) -> Unit) {
    var colors = MaterialTheme.colorScheme
    // Padding and full width are appended after the caller's modifier, so any size or offset the
    // caller sets is applied before this padding.
    Card(modifier = modifier
                        .padding(16.dp)
                        .fillMaxWidth(),
            shape = MaterialTheme.shapes.medium,
            colors = CardDefaults.cardColors(
                    containerColor = colors.surface,
                    contentColor = colors.onSurface,
                    disabledContainerColor = Color.Unspecified,
                    disabledContentColor = Color.Unspecified
            )) {
        // The inner column starts from a fresh modifier; the caller's one applies to the card only
        Column(modifier = Modifier
                .padding(16.dp)
                .fillMaxWidth(),
                verticalArrangement = Arrangement.spacedBy(16.dp),
                horizontalAlignment = Alignment.Start) {
            Row(modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(16.dp),
                verticalAlignment = Alignment.CenterVertically) {
                // weight(1f) gives the title all the width the switch leaves. This keeps the
                // switch at the row's end, and a long title wraps instead of squeezing it.
                Text(text = stringResource(R.string.biometric_prompt_title),
                    modifier = Modifier.weight(1f),
                    style = MaterialTheme.typography.titleLarge
                )
                // The card reads .value during composition, so a change to the State recomposes
                // it. A toggle sends the new checked value to the callback, and the switch stays
                // unchanged until the caller writes that value back.
                Switch(checked = isBiometricAuthenticationActivated.value,
                       onCheckedChange = onBiometricAuthenticationActivationChange,
                       colors = switchColorsFor(MaterialTheme.colorScheme.surface))
            }
            // This supporting text sits below the title row, separated from it by the column's
            // 16dp spacing.
            Text(text = stringResource(R.string.biometric_support_message),
                    modifier = Modifier.fillMaxWidth(),
                    style = MaterialTheme.typography.bodyMedium
            )
        }
    }
}
