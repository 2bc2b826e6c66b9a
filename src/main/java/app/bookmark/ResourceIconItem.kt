/*
 * Shows a drawable resource as a full-width decorative image with no content description, used
 * here as the list's first row.
 */
package app.bookmark

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource

class ResourceIconItem(private val iconRes: Int) {
    @Composable
    fun LazyItemScope.Content() {
        // FillWidth keeps the aspect ratio, so the image height follows from the available width.
        Image(
            painter = painterResource(iconRes),
            contentDescription = null,
            modifier = Modifier.fillMaxWidth(),
            contentScale = ContentScale.FillWidth,
        )
    }
}
