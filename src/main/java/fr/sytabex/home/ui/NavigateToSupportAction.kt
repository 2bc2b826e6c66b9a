/*
 * When invoked, calls openWebLinks on the home activity's ScreensNavigator.
 */
package fr.sytabex.home.ui

class NavigateToSupportAction(
  private val activity: HomeActivity
) : () -> Unit {

  override fun invoke() {
    val navigator = activity.screensNavigator
    navigator.openWebLinks()
  }
}
