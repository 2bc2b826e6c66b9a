/*
 * When invoked, calls openHelpLines on the home activity's ScreensNavigator.
 */
package fr.sytabex.home.ui

class NavigateToProfileAction(
  private val activity: HomeActivity
) : () -> Unit {

  override fun invoke() {
    val navigator = activity.screensNavigator
    navigator.openHelpLines()
  }
}
