/*
 * Adapts an optional Boolean callback into a plain function that ignores a null callback.
 */
package app.ui.datacollection

internal class CheckedChangeListener(
    private val onCheckedChange: ((checked: Boolean) -> Unit)?
) : (Boolean) -> Unit {


    override fun invoke(isCheked: Boolean) {
        onCheckedChange?.invoke(isCheked)
    }
}
