/*
 * Draws the finish screen logo as a 200 dp image with an 8 dp gap on top, centred horizontally
 * through the ColumnScope given at construction.
 */
package app.ui.screens

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import app.R

/**
 * The logo shown as the first item of the list, aligned within the enclosing column.
 */
class LogoItem(
    private val modifierScope: ColumnScope,
) {

    @Composable
    fun Content() {
        // with makes ColumnScope the receiver, which is what lets align, a ColumnScope-only
        // modifier, be called.
        with(modifierScope) {
            // contentDescription is null, so accessibility services treat the image as decorative
            // and do not announce it.
            Image(
                painter = painterResource(R.drawable.finish_screen_logo),
                contentDescription = null,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 8.dp)
                    .size(200.dp)
                    .align(Alignment.CenterHorizontally),
            )
        }
    }
}
