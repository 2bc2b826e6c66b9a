package app.welcome

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import app.R

object WelcomeComposables {
    /**
     * A box filling the available space, with the welcome image
     * centered in it.
     */
    val welcomeLambda: @Composable () -> Unit = {
        // Fills the available space, and the alignment places the single child in the center.
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            // The welcome image, sized 300.
            Image(painterResource(R.drawable.welcome_image), null, Modifier.size(300.dp))
        }
    }
}
