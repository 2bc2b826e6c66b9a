/*
 * Logs the throwable from a failed advertisement image load as an error.
 */
package app.home

import coil.compose.AsyncImagePainter
import app.logging.Logging as Logger

internal val AdLoadErrorLogger: (AsyncImagePainter.State.Error) -> Unit = { s ->
    Logger.error(s.result.throwable, "Advertisement image loading failed.")
}
