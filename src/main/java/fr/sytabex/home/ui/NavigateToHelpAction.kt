/*
 * When invoked, calls openSettings on the home activity's ScreensNavigator.
 */
package fr.sytabex.home.ui

class NavigateToHelpAction(
  private val activity: HomeActivity
) : () -> Unit {

  override fun invoke() {
    val navigator = activity.screensNavigator
    navigator.openSettings()
  }
}
