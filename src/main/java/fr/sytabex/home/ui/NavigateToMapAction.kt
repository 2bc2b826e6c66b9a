/*
 * When invoked, calls openGallaVio on the home activity's ScreensNavigator.
 */
package fr.sytabex.home.ui

class NavigateToMapAction(
  private val activity: HomeActivity
) : () -> Unit {

  override fun invoke() {
    val navigator = activity.screensNavigator
    navigator.openGallaVio()
  }
}
