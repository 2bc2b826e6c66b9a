package login

import X.l0_2

private class SetStateTrueAction(
    private val shownState: l0_2<Boolean>,
    private val wasShown: Boolean,
) : () -> Unit {
    override fun invoke() {
        // wasShown is captured at construction; when it is true, this action never writes.
        if (!wasShown) {
            shownState.value = true
        }
    }
}
