package app.account.ui

import P.a1_2
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Classe pour encapsuler une action suivie d'un lancement de coroutine
class TopBarLaunchAction(
    private val bottomSheetState: a1_2,
    private val action: () -> Unit,
    private val scope: CoroutineScope
) : () -> Unit {
    /**
     * The action runs first, then hiding the sheet is launched in scope and not awaited.
     */
    override fun invoke() {
        action()
        scope.launch { bottomSheetState.hide() }
    }
}
