/*
 * Renders a circular progress indicator centred in all available space.
 */
package composeui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

@Composable
fun HelplineLayout(
    modifier: Modifier = Modifier,
) {
  // fillMaxSize takes the whole area, then wrapContentSize centres the indicator within it; the
  // caller's modifiers apply before both.
  Box(
    modifier = modifier.fillMaxSize().wrapContentSize(Alignment.Center),
  ) {
    CircularProgressIndicator()
  }
}
