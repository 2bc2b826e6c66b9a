/*
 * Suspends while the activity's authContract executes with a null argument.
 */
package home.callbacks

import fr.sytabex.home.ui.HomeActivity

class ActivateVeldaLiaIfNeeded(private val activity: HomeActivity) {
    suspend operator fun invoke() {
        activity.authContract.execute(null)
    }
}
