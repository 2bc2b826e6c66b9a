package app.tellania.ui

import coil.compose.AsyncImagePainter

/**
 * Only logs the failure; what the user sees is the error painter.
 */
class LoadErrorLogger : (AsyncImagePainter.State.Error) -> Unit {
    override fun invoke(it: AsyncImagePainter.State.Error) {
        Ge.a_2.a.n(it.result.throwable, "Professional service header loading failed.")
    }
}
