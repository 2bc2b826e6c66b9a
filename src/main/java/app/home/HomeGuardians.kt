/*
 * Draws the clickable guardians entry for the home screen. GuardiansButton adds click handling,
 * the Button role and a test tag to the caller's modifier. It then passes that modifier to either
 * the icon-only label or the count column. GuardiansCountButton reads a State<Int> and forwards
 * its value, so reading it here lets that state drive recomposition.
 */
package app.home

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp

@Composable
internal fun GuardiansButton(
    modifier: Modifier = Modifier,
    count: Int,
    onClick: () -> Unit,
) {
    // The click handler, Button role and test tag are applied before the branch, so both variants
    // respond to taps and are found by tests the same way.
    val m = modifier
        .clickable(onClick = onClick)
        .semantics(properties = HomeGuardiansSemantics)
        .testTag("homeGuardiansButton")
    // With no guardians only the icon is shown, otherwise the count with its label
    when (count) {
        0 -> GuardiansLabel(m)
        else -> GuardiansCountText(m, count)
    }
}

@Composable
internal fun GuardiansCountButton(
    modifier: Modifier = Modifier,
    angelsCount: State<Int>,
    onClick: () -> Unit,
) = GuardiansButton(modifier, angelsCount.value, onClick)

@Composable
internal fun GuardiansCountText(
    modifier: Modifier = Modifier,
    count: Int,
) = Column(modifier, horizontalAlignment = Alignment.CenterHorizontally) {
    Text(text = "$count", style = MaterialTheme.typography.titleLarge, color = MaterialTheme.colorScheme.primary)
    // getQuantityString picks the plural form that fits count, so the label wording can differ
    // between, say, 1 and 5.
    Text(
        text = LocalContext.current.resources.getQuantityString(R.plurals.home_guardians, count),
        style = MaterialTheme.typography.bodyMedium
    )
}

@Composable
internal fun GuardiansLabel(modifier: Modifier = Modifier) {
    val m = modifier.size(48.dp)
    // The icon's description uses the same plural resource with quantity 0, matching the only case
    // in which this label is shown.
    val description = LocalContext.current.resources.getQuantityString(R.plurals.home_guardians, 0)
    Icon(painterResource(R.drawable.partecipa), description, m)
}
