/*
 * Inverts the held boolean every call, so two calls restore it.
 */
package app.changepassword.support

import androidx.compose.runtime.MutableState

internal class ToggleFlagState2(private val flag: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        flag.value = !flag.value
    }
}
