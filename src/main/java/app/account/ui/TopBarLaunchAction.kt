/*
 * Runs a caller action and then hides a modal bottom sheet, starting the suspending hide in the
 * supplied coroutine scope.
 */
package app.account.ui

import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.ModalBottomSheetState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Classe pour encapsuler une action suivie d'un lancement de coroutine
@OptIn(ExperimentalMaterialApi::class)
class TopBarLaunchAction(
    private val bottomSheetState: ModalBottomSheetState,
    private val action: () -> Unit,
    private val scope: CoroutineScope
) : () -> Unit {
    override fun invoke() {
        action()
        // Starts only after the action has returned, and hides only while the scope is still
        // active.
        scope.launch { bottomSheetState.hide() }
    }
}
