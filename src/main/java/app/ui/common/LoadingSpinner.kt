/*
 * Shows a clickable 36 dp crosshair image that swings without stopping between 25 and -25 degrees,
 * pivoting at its top centre like a pendulum. An infinite transition moves the angle over 200 ms
 * in each direction and reverses at each end. The angle is applied through graphicsLayer, so only
 * the drawing rotates and layout stays fixed. The optional label becomes the image's content
 * description.
 */
package app.ui.common

import androidx.compose.animation.core.FastOutLinearInEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import fr.sytabex.app_elles.R

@Composable
fun LoadingSpinner(
    modifier: Modifier = Modifier,
    onClick: () -> Unit = {},
    label: String? = null,
) {
    // The value held here is the animated float state, not the transition itself.
    val infiniteTransition = rememberInfiniteTransition(label = "").animateFloat(
        initialValue = 25f,
        targetValue = -25f,
        animationSpec = infiniteRepeatable(
            animation = tween(
                durationMillis = 200,
                easing = FastOutLinearInEasing,
            ),
            repeatMode = RepeatMode.Reverse,
        ),
        label = ""
    )
    // Reading the value during composition recomposes this function on every animation frame.
    val ornamentRotation = infiniteTransition.value
    // Swings the image back and forth around its top-center point
    val modifier = modifier
        .padding(start = 8.dp)
        .size(36.dp)
        .clickable(
            enabled = true,
            onClick = { onClick() }
        )
        .graphicsLayer(rotationZ = ornamentRotation, transformOrigin = TransformOrigin(0.5f, 0f))
    // The local modifier shadows the parameter. Because padding comes before size, the image stays
    // 36 dp and the 8 dp start gap sits outside it. Since graphicsLayer comes after clickable, the
    // touch area does not rotate with the image.
    Image(
        painter = painterResource(R.drawable.romu_img_crosshair),
        contentDescription = label,
        modifier
    )
}
