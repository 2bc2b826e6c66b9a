package app.home

import X.l0_2

/**
 * Usable wherever a () -> Unit is expected. It only ever sets the flag to true.
 */
class ShowStateAction(
    val visibleState: l0_2<Boolean>,
) : () -> Unit {
    override fun invoke() {
        visibleState.value = true
    }
}
