/*
 * Wraps finishing the activity as a no-argument callback for GallaVioScreen.
 */
package fr.sytabex.map.ui

class FinishActivityAction(
    private val activity: GallaVioActivity
) : Function0<Unit> {

    override fun invoke() {
        activity.finish()
    }
}
