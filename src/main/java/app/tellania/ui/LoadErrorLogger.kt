/*
 * Logs a failed header image load through Timber, attaching the throwable from Coil's error
 * result.
 */
package app.tellania.ui

import coil.compose.AsyncImagePainter
import timber.log.Timber

class LoadErrorLogger : (AsyncImagePainter.State.Error) -> Unit {
    override fun invoke(it: AsyncImagePainter.State.Error) {
        Timber.e(it.result.throwable, "Professional service header loading failed.")
    }
}
