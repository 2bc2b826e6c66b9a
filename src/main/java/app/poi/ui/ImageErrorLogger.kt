/*
 * Reports a failed image load by passing the error state's throwable to Logging.error with a fixed
 * message.
 */
package app.poi.ui

import app.logging.Logging
import coil.compose.AsyncImagePainter

internal object ImageErrorLogger : (AsyncImagePainter.State.Error) -> Unit {
    override fun invoke(state: AsyncImagePainter.State.Error) {
        Logging.error(state.result.throwable, "Poi's image loading failed")
    }
}
