/*
 * Click action that calls the close callback and does nothing when it is null.
 */
package app.poi.ui

class SheetCloseAction(
    private val onClose: (() -> Unit)?,
) : () -> Unit {
    override fun invoke() {
        onClose?.invoke()
    }
}
